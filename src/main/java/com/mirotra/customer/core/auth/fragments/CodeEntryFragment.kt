/*
 * Shows where the code went, takes it, and submits it through the LoginViewModel that the activity
 * shares. onViewCreated binds the views and wires resend. It mirrors the view model's loading
 * LiveData into the host's indicator and its UI state flow into the message line. Each end of
 * loading re-runs showDestination, so the title and polling follow the newest confirmation
 * request. onResume installs the Log in button, whose handler validates the code before calling
 * login.
 */
package com.mirotra.customer.core.auth.fragments

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.mirotra.customer.core.auth.models.ConfirmationStatus
import com.mirotra.customer.core.common.helpers.Validators
import com.yumasoft.ypos.sushismile.customer.R
import kotlinx.coroutines.launch

/**
 * Entry of the code sent to the address; Log in sends it through LoginViewModel, which stores the
 * account and finishes the sign-in.
 */
class CodeEntryFragment : AuthStepFragment() {

    private lateinit var title: TextView
    private lateinit var codeInput: EditText
    private lateinit var message: TextView
    /**
     * Holds the id of the last request whose polling began. Because showDestination runs again
     * after every load, this keeps the same request from being polled twice.
     */
    private var polled: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = view.findViewById(R.id.code_entry_title)
        codeInput = view.findViewById(R.id.code_entry_input)
        message = view.findViewById(R.id.code_entry_message)
        showDestination()
        view.findViewById<View>(R.id.code_entry_resend).setOnClickListener {
            // The resend goes to the phone number held by the view model, not to the address
            // argument.
            loginViewModel.sendSms(loginViewModel.getPhoneNumberValue(), requireActivity())
        }
        loginViewModel.getLoadingStateViewValue().observe(viewLifecycleOwner) { loading ->
            if (loading) authView.showLoading() else {
                authView.hideLoading()
                // A finished request may carry a new method or destination, so the title and
                // polling are worked out again.
                showDestination()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // A null message shows empty text, which clears the previous message.
            loginViewModel.getUiStateFlowValue().collect { state -> message.text = state.message ?: "" }
        }
    }

    override fun onResume() {
        super.onResume()
        // The bottom button belongs to the host, and other steps hide or replace it, so it is set
        // again each time this screen resumes.
        authView.setBottomButton(getString(R.string.auth_login)) { submit() }
    }

    private fun showDestination() {
        val request = loginViewModel.getConfirmationRequestValue()
        val destination = request?.destination
            ?: requireArguments().getString(ARG_ADDRESS).orEmpty()
        title.text = when (request?.method) {
            // Integer division by 1000, so a timeout of 90000 shows 90 and one of 1500 shows 1.
            ConfirmationStatus.TELEGRAM -> getString(R.string.auth_telegram_hint, request.message(), request.timeout() / 1000)
            ConfirmationStatus.FLASH_CALL -> getString(R.string.auth_flash_call_hint, destination)
            else -> getString(R.string.auth_code_sent_to, destination)
        }
        // Telegram and the phone call are confirmed outside the app: each request is polled once,
        // and the view model signs in when it is confirmed.
        if (request?.id != null && request.id != polled && (request.method == ConfirmationStatus.TELEGRAM || request.method == ConfirmationStatus.FLASH_CALL)) {
            polled = request.id
            loginViewModel.pollConfirmation(request.id, requireActivity())
        }
    }

    override fun onDestroyView() {
        // Stops the running poll with the view. When there is no job, nothing happens.
        loginViewModel.getPollingJobValue()?.unsubscribe()
        super.onDestroyView()
    }

    private fun submit() {
        val code = codeInput.text.toString().trim()
        val error = Validators.validateCode(code)
        // An invalid code shows the validator's message, and nothing is sent.
        if (error != null) {
            message.text = error
            return
        }
        // The code is stored in the view model before login is called with it.
        loginViewModel.updateCode(code)
        loginViewModel.login(code, requireActivity())
    }

    override fun getScreenName(): String = TAG

    companion object {
        private const val TAG = "CodeEntryFragment"
        private const val ARG_ADDRESS = "address"

        @JvmStatic
        fun newInstance(address: String?): Fragment = CodeEntryFragment().apply {
            arguments = Bundle().apply {
                // The layout is passed under the key layoutIdArg, the same key the other auth
                // steps use.
                putInt("layoutIdArg", R.layout.auth_f_code_entry)
                putString(ARG_ADDRESS, address)
            }
        }
    }
}
