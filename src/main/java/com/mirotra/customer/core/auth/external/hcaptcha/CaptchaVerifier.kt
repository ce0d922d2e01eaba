package com.mirotra.customer.core.auth.external.hcaptcha

import androidx.fragment.app.FragmentActivity
import com.hcaptcha.sdk.HCaptcha
import com.mirotra.customer.core.auth.network.dto.ConfirmationRequestDto
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeEnum
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.common.network.ErrorHandler
import com.mirotra.customer.core.profile.network.dtos.ContactDto
import java.util.UUID

/**
 * Shows the hCaptcha check (site key from the app config) when the server asks for a captcha,
 * and passes its token on.
 */
object CaptchaVerifier {

    private fun solve(activity: FragmentActivity, onToken: (String) -> Unit) {
        HCaptcha.getClient(activity)
            .verifyWithHCaptcha(Application.getInstance().getConfig().getCaptchaKey())
            .addOnSuccessListener { response -> onToken(response.tokenResult) }
            .addOnFailureListener { e -> ErrorHandler.showError(e, activity) }
    }

    /**
     * Calls onToken with the captcha token; the caller re-sends its contact request with it.
     */
    @JvmStatic
    fun showForContact(
        activity: FragmentActivity,
        contact: ContactDto,
        confirmationType: Int,
        code: String,
        onToken: (String) -> Unit,
        language: String
    ) {
        solve(activity, onToken)
    }

    @JvmStatic
    fun show(
        activity: FragmentActivity,
        contact: ContactDto,
        confirmationType: Int,
        phone: String,
        onToken: (String) -> Unit,
        language: String
    ) = showForContact(activity, contact, confirmationType, phone, onToken, language)

    /**
     * Re-sends the confirmation request for the phone with the captcha token; onResult gets the
     * new request, errors are shown.
     */
    @JvmStatic
    @JvmOverloads
    fun showForConfirmation(
        activity: FragmentActivity,
        contact: ContactDto?,
        phone: String,
        code: String,
        method: ConfirmationTypeEnum,
        requestId: UUID,
        language: String,
        onResult: ((ConfirmationRequestDto) -> Unit)? = null
    ) {
        solve(activity) { token ->
            Application.getInstance().getAccountNetworkService()
                .requestConfirmation(phone, code, method, requestId, language, token)
                .subscribe({ response -> onResult?.invoke(response.result) }, { e -> ErrorHandler.showError(e, activity) })
        }
    }

    /**
     * Requests the contact's verification code again with the captcha token, then calls onDone.
     */
    @JvmStatic
    fun verify(activity: FragmentActivity, contact: ContactDto, onDone: () -> Unit) {
        solve(activity) { token ->
            contact.captchaResponse = token
            Application.getInstance().getProfileNetworkService()
                .requestVerificationCode(contact)
                .subscribe({ onDone() }, { e -> ErrorHandler.showError(e, activity) })
        }
    }
}
