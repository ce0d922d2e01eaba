/*
 * The fragment gathers a phone number, an SMS code and a new password entered twice, then passes
 * them to the host activity's presenter to reset the password. onViewCreated binds the view and
 * picks a phone region, from app config or from a phone number passed in. It adds per-field
 * watchers that show helper text, wires the activity's action button to submit, and registers an
 * SMS receiver. onActivityResult can fill the code field from a consented SMS. submit runs
 * validateAll, formats the phone as E.164, checks that the passwords match, and calls
 * resetPassword; the nullable binding, the receiver and the submitting flag are the shared state.
 */
package com.mirotra.customer.core.auth.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mirotra.customer.core.auth.SmsRetrieverReceiver
import com.mirotra.customer.core.auth.databinding.reset.ResetPasswordBinding
import com.mirotra.customer.core.auth.injection.AuthActivityPresenterProvider
import com.mirotra.customer.core.auth.presenters.AuthActivityPresenter
import com.mirotra.customer.core.auth.view.AuthView
import com.mirotra.customer.core.base.fragments.BaseFragment
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.common.helpers.Logger
import com.mirotra.customer.core.common.helpers.ProgressHelper
import com.mirotra.customer.core.common.helpers.Validators
import com.mirotra.customer.core.common.misc.CallingCodeInfo
import com.mirotra.customer.core.common.utils.StringUtils
import com.mirotra.customer.core.common.utils.UiUtils
import com.yumasoft.ypos.sushismile.customer.R

/**
 * The host activity must implement both AuthView and AuthActivityPresenterProvider, because
 * authView and authPresenter cast it to those types.
 */
class ResetPasswordFragment : BaseFragment() {

    /**
     * The lint suppression covers the registerReceiver call without export flags used below API 34.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = ResetPasswordBinding.bind(view)
        // The same config region seeds both the picker and the phone input so they start in
        // agreement; the picked-code listener below keeps them in sync afterwards.
        val region = Application.getInstance().getAppConfig().getDefaultRegion()
        binding!!.countryCodePicker.setCodeByCca2(region)
        binding!!.phoneInput.setRegion(region)
        binding!!.countryCodePicker.visibility = if (UiUtils.isPhoneValidationEnabled()) View.VISIBLE else View.GONE
        binding!!.countryCodePicker.setOnCodePickedListener { callingCodeInfo: CallingCodeInfo ->
            binding!!.phoneInput.setRegion(callingCodeInfo.region)
        }
        // newInstance always sets arguments, so the !! holds for fragments made through it. A null
        // or empty phone skips prefilling entirely.
        val phoneString = arguments!!.getString("phone_number")
        if (!TextUtils.isEmpty(phoneString)) {
            if (!UiUtils.isPhoneValidationEnabled()) {
                binding!!.phoneInput.setText(phoneString)
            } else {
                try {
                    // With a null default region, libphonenumber only accepts numbers written in
                    // international form with a leading plus; anything else throws
                    // NumberParseException and lands in the catch below.
                    val phone = PhoneNumberUtil.getInstance().parse(phoneString, null)
                    val foundRegion = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phone)
                    // A number whose region cannot be resolved leaves the config region on the
                    // picker and input, but its national format is still written into the field.
                    if (!TextUtils.isEmpty(foundRegion)) {
                        binding!!.countryCodePicker.setCodeByCca2(foundRegion)
                        binding!!.phoneInput.setRegion(foundRegion)
                    }
                    binding!!.phoneInput.setText(
                        PhoneNumberUtil.getInstance().format(phone, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                    )
                } catch (e: NumberParseException) {
                    // On a parse failure the field stays empty and only the layout error is shown.
                    Logger.logError(e)
                    binding!!.phoneInputLayout.isErrorEnabled = true
                    binding!!.phoneInputLayout.error = getString(R.string.phone_not_valid)
                }
            }
        }
        // Errors come from validateAll or submit, while helper text comes from the per-field
        // validators. Clearing the error on each keystroke removes a stale submit error as the
        // user edits.
        binding!!.phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding!!.phoneInputLayout.isErrorEnabled = false
                validatePhone()
            }

            override fun afterTextChanged(s: Editable) {}

        })
        // The listener ignores its arguments, so the check runs both when focus arrives and when
        // it leaves.
        binding!!.phoneInput.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            validatePhone()
        }
        binding!!.codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding!!.codeInputLayout.isErrorEnabled = false
                validateCode()
            }

            override fun afterTextChanged(s: Editable) {}

        })
        binding!!.codeInput.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            validateCode()
        }
        binding!!.passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                validatePassword()
            }

            override fun afterTextChanged(s: Editable) {}

        })
        binding!!.passwordInput.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            validatePassword()
        }
        binding!!.confirmPasswordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                validateConfirmPassword()
            }

            override fun afterTextChanged(s: Editable) {}

        })
        binding!!.confirmPasswordInput.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            validateConfirmPassword()
        }
        // The action button belongs to the activity, so each new view re-points its callback at
        // this fragment's submit.
        authView!!.setActionButton(getString(R.string.reset)) {
            submit()
        }
        authView!!.hideLoading()
        authView!!.setBackButtonVisible(true)
        // Listen for the verification SMS through the user consent API
        SmsRetriever.getClient(requireContext()).startSmsUserConsent(null)
        // From Android 14, a runtime-registered receiver must state whether it is exported. The
        // SMS broadcast comes from Play services, and SEND_PERMISSION limits senders to holders of
        // that permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requireActivity().registerReceiver(
                SmsRetrieverReceiver(requireActivity()).also { smsReceiver = it },
                IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION, null,
                Context.RECEIVER_EXPORTED
            )
        } else {
            requireActivity().registerReceiver(
                SmsRetrieverReceiver(requireActivity()).also { smsReceiver = it }, IntentFilter(
                    SmsRetriever.SMS_RETRIEVED_ACTION
                ), SmsRetriever.SEND_PERMISSION, null
            )
        }
    }

    /** A receiver is registered with each view, so it goes with the view. */
    override fun onDestroyView() {
        // Unregistering only when smsReceiver is set, then nulling it, keeps a second
        // onDestroyView from unregistering the same receiver twice.
        smsReceiver?.let { requireActivity().unregisterReceiver(it) }
        smsReceiver = null
        binding = null
        super.onDestroyView()
    }

    private var smsReceiver: SmsRetrieverReceiver? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the request code defined in SmsRetrieverReceiver is read; a denied
        // or cancelled consent leaves the code field as it was.
        if (requestCode == SmsRetrieverReceiver.SMS_CONSENT_REQUEST && resultCode == Activity.RESULT_OK) {
            val message = data!!.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            if (message != null) {
                // Every non-digit run is removed, so "Your code: 12-34" becomes "1234". Any other
                // digits in the message are joined into the result too.
                val cleanedMsg = message.replace(Regex("\\D+"), "")
                // Setting the text fires the code watcher, which clears any code error and
                // refreshes the helper text.
                binding!!.codeInput.setText(cleanedMsg)
            }
        }
    }

    override val screenTag: String
        get() = TAG

    /**
     * The cast throws ClassCastException if the host is not a provider, and requireActivity throws
     * if the fragment is detached.
     */
    private val authPresenter: AuthActivityPresenter
        get() = (requireActivity() as AuthActivityPresenterProvider).authActivityPresenter
    /**
     * The nullable cast yields null when the fragment has no activity, but it still throws if an
     * attached activity is not an AuthView.
     */
    private val authView: AuthView?
        get() = activity as AuthView?

    private fun validateCode() {
        // Only emptiness is checked here, and the result goes to helper text; the full code rules
        // are applied by Validators.validateCode in validateAll.
        if (binding!!.codeInput.text.length == 0) {
            binding!!.codeInputLayout.helperText = getString(R.string.cannot_be_empty)
        } else {
            binding!!.codeInputLayout.isHelperTextEnabled = false
        }
    }

    /**
     * Each failing field gets its layout error. The result is true only when the code and both
     * password fields pass Validators; the empty-phone check marks its layout but does not change
     * the result.
     */
    private fun validateAll(): Boolean {
        val code = binding!!.codeInput.text.toString()
        var result = true
        // The trim predicate strips spaces and control characters at both ends, for example
        // "\t+15551234567 " becomes "+15551234567".
        val cleaned = binding!!.phoneInput.getText().toString().trim { it <= ' '}
        if (StringUtils.isEmpty(cleaned)) {
            binding!!.phoneInputLayout.isErrorEnabled = true
            binding!!.phoneInputLayout.error = getString(R.string.cannot_be_empty)
        }
        val codeError = Validators.validateCode(code)
        if (codeError != null) {
            binding!!.codeInputLayout.isErrorEnabled = true
            binding!!.codeInputLayout.error = codeError
            result = false
        }
        val password = binding!!.passwordInput.text.toString()
        val passwordError = Validators.validatePassword(password)
        if (passwordError != null) {
            binding!!.passwordInputLayout.isErrorEnabled = true
            binding!!.passwordInputLayout.error = passwordError
            result = false
        }
        // The confirmation field gets the same password rules on its own; whether it equals the
        // password is checked only in submit.
        val confirmPasswordError = Validators.validatePassword(binding!!.confirmPasswordInput.text.toString())
        if (confirmPasswordError != null) {
            binding!!.confirmPasswordInputLayout.isErrorEnabled = true
            binding!!.confirmPasswordInputLayout.error = confirmPasswordError
            result = false
        }
        return result
    }

    private fun validatePassword() {
        // Input shorter than Validators.MIN_PASSWORD_LENGTH shows helper text naming that minimum;
        // reaching the minimum hides the helper.
        if (binding!!.passwordInput.text.length < Validators.MIN_PASSWORD_LENGTH) {
            binding!!.passwordInputLayout.helperText = getString(R.string.password_length_error, Validators.MIN_PASSWORD_LENGTH)
        } else {
            binding!!.passwordInputLayout.isHelperTextEnabled = false
        }
    }

    private fun validateConfirmPassword() {
        if (binding!!.confirmPasswordInput.text.length < Validators.MIN_PASSWORD_LENGTH) {
            binding!!.confirmPasswordInputLayout.helperText = getString(R.string.password_length_error, Validators.MIN_PASSWORD_LENGTH)
        } else {
            binding!!.confirmPasswordInputLayout.isHelperTextEnabled = false
        }
    }

    private fun validatePhone() {
        if (binding!!.phoneInput.text.length == 0) {
            binding!!.phoneInputLayout.helperText = getString(R.string.cannot_be_empty)
        } else {
            binding!!.phoneInputLayout.isHelperTextEnabled = false
        }
    }

    private fun submit() {
        // Repeated taps are ignored only while mIsSubmitting is true, which is set just around the
        // resetPassword call below.
        if (mIsSubmitting) {
            return
        }
        val code = binding!!.codeInput.text.toString()
        val password = binding!!.passwordInput.text.toString()
        val confirmPassword = binding!!.confirmPasswordInput.text.toString()
        val cleaned = binding!!.phoneInput.text.toString().trim { it <= ' '}
        if (validateAll()) {
            try {
                // The national input is read against the picked country's region and rewritten as
                // E.164. For example, "(555) 123-4567" with region US gives "+15551234567". An
                // empty or unparsable value throws here and skips the rest of the block.
                var phoneWithPrefix = PhoneNumberUtil.getInstance().format(
                    PhoneNumberUtil.getInstance().parse(cleaned, binding!!.countryCodePicker.pickedCallingCode.region),
                    PhoneNumberUtil.PhoneNumberFormat.E164
                )
                if (StringUtils.isEmpty(cleaned)) {
                    binding!!.phoneInputLayout.isErrorEnabled = true
                    binding!!.phoneInputLayout.error = getString(R.string.cannot_be_empty)
                }
                // A mismatch is flagged on both password layouts and in a message, and the method
                // returns before the loading view or the submitting flag is touched.
                if (password != confirmPassword) {
                    binding!!.passwordInputLayout.isErrorEnabled = true
                    binding!!.passwordInputLayout.error = getString(R.string.passwords_dont_match)
                    binding!!.confirmPasswordInputLayout.isErrorEnabled = true
                    binding!!.confirmPasswordInputLayout.error = getString(R.string.passwords_dont_match)
                    ProgressHelper.showMessage(this, R.string.passwords_dont_match)
                    return
                }
                // mIsSubmitting stays true only while resetPassword runs on this thread; what
                // happens after the call returns is left to the presenter and activity.
                mIsSubmitting = true
                authView!!.showLoading()
                authPresenter.resetPassword(
                    requireActivity(),
                    phoneWithPrefix,
                    code,
                    password,
                    null
                )
                mIsSubmitting = false
            } catch (e: NumberParseException) {
                // This path is reached before showLoading runs, and the number-invalid error
                // replaces whatever phone error was shown.
                binding!!.phoneInputLayout.isErrorEnabled = true
                binding!!.phoneInputLayout.error = getString(R.string.phone_not_valid)
                authView!!.hideLoading()
            }
        }
    }

    private var mIsSubmitting = false

    companion object {
        private const val TAG = "ResetPasswordFragment"

        /**
         * The layout id travels in the arguments under "layoutIdArg" and the phone under
         * "phone_number", the key onViewCreated reads back. A null phone is allowed and simply
         * skips prefill.
         */
        @JvmStatic
        fun newInstance(phoneNumber: String?): Fragment {
            val fragment: Fragment = ResetPasswordFragment()
            val args = Bundle()
            args.putInt("layoutIdArg", R.layout.auth_f_reset_password)
            args.putString("phone_number", phoneNumber)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This is set in onViewCreated and cleared in onDestroyView. Every binding!! access assumes
     * the view exists.
     */
    private var binding: ResetPasswordBinding? = null
}
