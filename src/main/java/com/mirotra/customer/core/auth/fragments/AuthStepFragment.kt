package com.mirotra.customer.core.auth.fragments

import androidx.fragment.app.activityViewModels
import com.mirotra.customer.core.auth.injection.AuthActivityPresenterProvider
import com.mirotra.customer.core.auth.presenters.AuthActivityPresenter
import com.mirotra.customer.core.auth.view.AuthView
import com.mirotra.customer.core.auth.viewModel.LoginViewModel
import com.mirotra.customer.core.auth.viewModel.LoginViewModelFactory
import com.mirotra.customer.core.base.fragments.BaseFragment

/**
 * Common ground of the sign-in steps: the host is an AuthView and AuthActivityPresenterProvider,
 * and the code login state (LoginViewModel) is shared by the steps through the activity.
 */
abstract class AuthStepFragment : BaseFragment() {

    protected val authView: AuthView
        get() = requireActivity() as AuthView

    protected val authPresenter: AuthActivityPresenter
        get() = (requireActivity() as AuthActivityPresenterProvider).authActivityPresenter

    protected val loginViewModel: LoginViewModel by activityViewModels { LoginViewModelFactory(requireActivity() as AuthView) }

    /**
     * Asks for a code by the given method for the phone the presenter holds, then opens the code
     * entry.
     */
    protected fun requestCode(type: Int) {
        val phone = authPresenter.phone ?: return
        loginViewModel.setSending(false)
        loginViewModel.startVerification(phone, type, requireActivity())
        authView.showCodeEntry(phone)
    }
}
