/*
 * A ViewModelProvider.Factory that builds VerifyContactViewModel with the fragment it was given
 * and throws IllegalArgumentException for any other requested class.
 */
package com.mirotra.customer.core.order.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.mirotra.customer.core.order.fragments.VerifyContactFragment

/**
 * Creates the VerifyContactViewModel of the given fragment.
 */
class VerifyContactViewModelFactory(private val fragment: VerifyContactFragment) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of VerifyContactViewModel, and
        // the unchecked cast satisfies it.
        if (modelClass.isAssignableFrom(VerifyContactViewModel::class.java)) {
            return VerifyContactViewModel(fragment) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
