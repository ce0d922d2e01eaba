package com.mirotra.customer.core.auth.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.mirotra.customer.core.auth.view.AuthView

class LoginViewModelFactory(private val authView: AuthView) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginViewModel(authView) as T
}
