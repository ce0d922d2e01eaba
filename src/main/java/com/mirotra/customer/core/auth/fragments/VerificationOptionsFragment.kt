/*
 * Offers the ways to receive a login code: SMS is always shown, and email only when newInstance
 * was given true. Each click calls requestCode with the numeric value of its ConfirmationTypeEnum.
 * The host's bottom button is hidden on each resume, since the choice is made through the options
 * themselves.
 */
package com.mirotra.customer.core.auth.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeEnum
import com.yumasoft.ypos.sushismile.customer.R

/**
 * How to get the login code: by SMS, or by email when the customer has one.
 */
class VerificationOptionsFragment : AuthStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.verification_sms).setOnClickListener { requestCode(ConfirmationTypeEnum.SMS.value) }
        val email = view.findViewById<View>(R.id.verification_email)
        // getBoolean returns false for a missing key, so the email option stays hidden;
        // requireArguments throws when there is no bundle at all.
        email.visibility = if (requireArguments().getBoolean(ARG_EMAIL_AVAILABLE)) View.VISIBLE else View.GONE
        // The listener is set even when the view is GONE; a gone view receives no clicks.
        email.setOnClickListener { requestCode(ConfirmationTypeEnum.EMAIL.value) }
    }

    override fun onResume() {
        super.onResume()
        // Hidden on every resume because an earlier step may have shown the button.
        authView.hideBottomButton()
    }

    override fun getScreenName(): String = TAG

    companion object {
        private const val TAG = "VerificationOptionsFragment"
        private const val ARG_EMAIL_AVAILABLE = "is_email_available"

        @JvmStatic
        fun newInstance(isEmailAvailable: Boolean): Fragment = VerificationOptionsFragment().apply {
            arguments = Bundle().apply {
                putInt("layoutIdArg", R.layout.auth_f_verification_options)
                putBoolean(ARG_EMAIL_AVAILABLE, isEmailAvailable)
            }
        }
    }
}
