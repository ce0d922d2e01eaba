/*
 * Greets a known customer and lets them log in with a password, or switch to password recovery or
 * a login code through the presenter. The customer comes in through newInstance arguments; the
 * greeting uses the name, else the phone, else nothing. The background is dimmed from view
 * creation until onDestroyView, and on each resume the host's bottom button is pointed at submit,
 * which rejects an empty password before calling the presenter.
 */
package com.mirotra.customer.core.auth.fragments

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.mirotra.customer.core.auth.network.dto.CustomerInfoDto
import com.mirotra.customer.core.auth.view.AuthView
import com.yumasoft.ypos.sushismile.customer.R

/**
 * Known customer with a password: password login, password recovery, or login with a code.
 * Shown over the start screen with the background dimmed.
 */
class PinFragment : AuthStepFragment() {

    private lateinit var passwordInput: EditText
    private lateinit var passwordLayout: TextInputLayout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The as? cast gives null when the argument is missing or of another type, and the
        // greeting then falls back to an empty string.
        @Suppress("DEPRECATION")
        val info = requireArguments().getSerializable(ARG_CUSTOMER) as? CustomerInfoDto
        // Example: name null and phone "+15551234567" greets with the phone.
        view.findViewById<TextView>(R.id.pin_name).text = getString(R.string.auth_pin_greeting, info?.name ?: info?.phone ?: "")
        passwordInput = view.findViewById(R.id.pin_password)
        passwordLayout = view.findViewById(R.id.pin_password_layout)
        view.findViewById<View>(R.id.pin_forgot).setOnClickListener { authPresenter.forgotPassword() }
        view.findViewById<View>(R.id.pin_code_login).setOnClickListener { authPresenter.chooseConfirmation() }
        authView.setDimBackground(true)
    }

    override fun onResume() {
        super.onResume()
        // Rebound on each resume because the button belongs to the host view, and other steps put
        // their own label and action on it.
        authView.setBottomButton(getString(R.string.auth_login)) { submit() }
    }

    /**
     * The dim is cleared before super.onDestroyView; the as? cast skips the call when the activity
     * is null or not an AuthView.
     */
    override fun onDestroyView() {
        (activity as? AuthView)?.setDimBackground(false)
        super.onDestroyView()
    }

    private fun submit() {
        val password = passwordInput.text.toString()
        // Only an empty field is rejected; a password of spaces goes to the presenter untrimmed.
        if (password.isEmpty()) {
            passwordLayout.error = getString(R.string.cannot_be_empty)
            return
        }
        // Clears an earlier empty-field error before the login starts.
        passwordLayout.error = null
        authPresenter.loginWithPassword(password)
    }

    override fun getScreenName(): String = TAG

    companion object {
        private const val TAG = "PinFragment"
        private const val ARG_CUSTOMER = "customer_info"

        @JvmStatic
        fun newInstance(customerInfo: CustomerInfoDto): Fragment = PinFragment().apply {
            // CustomerInfoDto implements Serializable, so it fits in the arguments bundle.
            arguments = Bundle().apply {
                putInt("layoutIdArg", R.layout.auth_f_pin)
                putSerializable(ARG_CUSTOMER, customerInfo)
            }
        }
    }
}
