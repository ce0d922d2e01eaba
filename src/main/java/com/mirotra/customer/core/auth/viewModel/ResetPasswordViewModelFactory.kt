package com.mirotra.customer.core.auth.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.mirotra.customer.core.auth.view.AuthView

class ResetPasswordViewModelFactory(private val authView: AuthView) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ResetPasswordViewModel(authView) as T
}
