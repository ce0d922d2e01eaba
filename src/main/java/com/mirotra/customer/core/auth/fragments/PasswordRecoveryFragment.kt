/*
 * Runs the password recovery screen. It reads the phone number passed in the arguments, gives it
 * to ResetPasswordViewModel, and shows Compose content inside the bound composeView that sends and
 * resends the confirmation through the channels the view model offers. The code, password and
 * phone fields are validated, and a matching password pair is sent through the
 * AuthActivityPresenter of the host activity. The host activity must be both an AuthView and an
 * AuthActivityPresenterProvider. A code returned by the SMS consent screen is reduced to its
 * digits and written into the code field.
 */
package com.mirotra.customer.core.auth.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.gms.auth.api.phone.SmsRetriever

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mirotra.customer.core.auth.SmsRetrieverReceiver
import com.mirotra.customer.core.auth.databinding.recovery.ResetPasswordBinding
import com.mirotra.customer.core.auth.injection.AuthActivityPresenterProvider
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeEnum
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem
import com.mirotra.customer.core.auth.presenters.AuthActivityPresenter
import com.mirotra.customer.core.auth.view.AuthView
import com.mirotra.customer.core.auth.view.ConfirmationSelector
import com.mirotra.customer.core.auth.view.FlashCallResend
import com.mirotra.customer.core.auth.view.LoadingIndicator
import com.mirotra.customer.core.auth.view.SmsResend
import com.mirotra.customer.core.auth.view.TelegramResend
import com.mirotra.customer.core.auth.viewModel.ResetPasswordViewModel
import com.mirotra.customer.core.auth.viewModel.ResetPasswordViewModelFactory
import com.mirotra.customer.core.base.fragments.BaseFragment
import com.mirotra.customer.core.common.helpers.Validators
import com.mirotra.customer.core.common.helpers.ProgressHelper
import com.mirotra.customer.core.common.utils.StringUtils
import com.yumasoft.ypos.sushismile.customer.R

import androidx.compose.foundation.layout.statusBarsPadding

class PasswordRecoveryFragment : BaseFragment() {

    /**
     * submitForm returns at once while this is true. It is set just before the presenter call and
     * cleared right after it, so it is only true for the span of that call.
     */
    private var isSubmitting = false
    /**
     * Set in onViewCreated. validateInputs, submitForm and onActivityResult read it with !!, so
     * they may only run after the view has been bound.
     */
    private var binding: ResetPasswordBinding? = null

    // ViewModel
    private val viewModel: ResetPasswordViewModel by viewModels {
        // The factory runs on the first access to viewModel. If the activity is not an AuthView,
        // the cast throws; if there is no activity, the !! throws.
        ResetPasswordViewModelFactory(getAuthView()!!)
    }

    companion object Factory {
        private const val TAG: String = "ResetPasswordFragmentTest"

        @JvmStatic
        fun create(phoneNumber: String?): Fragment {
            return PasswordRecoveryFragment().apply {
                arguments = Bundle().apply {
                    putInt("layoutIdArg", R.layout.auth_f_reset_password)
                    putString("phone_number", phoneNumber)
                }
            }
        }
    }

    /**
     * Every check runs, so each bad field shows its error at once. The result is false if the
     * code, password or confirmation fails a Validators rule, each of which returns a message or
     * null. The blank-phone check only marks the field and leaves the result unchanged.
     */
    private fun validateInputs(): Boolean {
        val binding = binding!!

        val codeValue = binding.codeValue.text.toString()
        val passwordValue = binding.passwordValue.text.toString()
        val passwordConfirmValue = binding.confirmPasswordValue.text.toString()
        // The predicate strips leading and trailing characters up to and including the space,
        // which matches Java's String.trim.
        val phoneValue = binding.phoneEditText.text.toString().trim { it <= ' ' }

        var inputsValid = true

        if (StringUtils.isBlank(phoneValue)) {
            binding.phoneAutoComplete.isErrorEnabled = true
            binding.phoneAutoComplete.error = getString(R.string.cannot_be_empty)
        }

        Validators.validateCode(codeValue)?.let {
            binding.codeInput.isErrorEnabled = true
            binding.codeInput.error = it
            inputsValid = false
        }

        Validators.validatePassword(passwordValue)?.let {
            binding.passwordLayout.isErrorEnabled = true
            binding.passwordLayout.error = it
            inputsValid = false
        }

        // The confirmation is held to the same password rules here. Whether the two passwords
        // match is checked later, in submitForm.
        Validators.validatePassword(passwordConfirmValue)?.let {
            binding.confirmPasswordLayout.isErrorEnabled = true
            binding.confirmPasswordLayout.error = it
            inputsValid = false
        }

        return inputsValid
    }

    // --- AuthView / Presenter helpers ---
    private fun getAuthView(): AuthView? {
        // The nullable cast gives null when the fragment is detached and throws if the host is not
        // an AuthView.
        return activity as AuthView?
    }

    private fun getAuthPresenter(): AuthActivityPresenter {
        // Throws if the fragment is detached or if the host does not implement
        // AuthActivityPresenterProvider.
        return (requireActivity() as AuthActivityPresenterProvider).authActivityPresenter
    }

    // Submit form to backend
    private fun submitForm() {
        if (isSubmitting) return

        val binding = binding!!

        val code = binding.codeValue.text.toString()
        val passwordValue = binding.passwordValue.text.toString()
        val passwordConfirmValue = binding.confirmPasswordValue.text.toString()
        // Same trimming as in validateInputs, which reads all four fields again itself.
        val phoneValue = binding.phoneEditText.text.toString().trim { it <= ' ' }

        if (validateInputs()) {
            try {
                val phoneNumberUtil = PhoneNumberUtil.getInstance()
                // The picked region is only used when the input has no leading "+". For example,
                // region "GB" with "020 7946 0018" becomes +442079460018 in the E.164 form below.
                // A blank or unparsable value throws NumberParseException.
                val phoneNumber = phoneNumberUtil.parse(
                    phoneValue,
                    binding.countryCallingCode.pickedCallingCode.region
                )
                val phone = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)

                if (StringUtils.isBlank(phoneValue)) {
                    binding.phoneAutoComplete.isErrorEnabled = true
                    binding.phoneAutoComplete.error = getString(R.string.cannot_be_empty)
                }

                // On a mismatch, both password fields are marked and an error is shown, and no
                // request is sent.
                if (passwordValue != passwordConfirmValue) {
                    binding.passwordLayout.isErrorEnabled = true
                    binding.passwordLayout.error = getString(R.string.passwords_dont_match)
                    binding.confirmPasswordLayout.isErrorEnabled = true
                    binding.confirmPasswordLayout.error = getString(R.string.passwords_dont_match)

                    ProgressHelper.showError(this, R.string.passwords_dont_match)
                } else {
                    isSubmitting = true
                    getAuthView()!!.showLoading()
                    // The presenter gets the E.164 phone, the raw code text, the new password and
                    // null as the last argument.
                    getAuthPresenter().resetPassword(
                        requireActivity(),
                        phone,
                        code,
                        passwordValue,
                        null
                    )
                    isSubmitting = false
                }
            } catch (e: NumberParseException) {
                binding.phoneAutoComplete.isErrorEnabled = true
                binding.phoneAutoComplete.error = getString(R.string.phone_not_valid)

                getAuthView()!!.resetErrors()
            }
        }
    }

    private fun showComposeContent(phoneNumber: String?, isResend: Boolean, confirmOptions: List<ConfirmationTypeItem>) {
        getAuthView()?.hideLoading()
        getAuthView()?.resetErrors()
        getAuthView()?.setLoading(true)

        binding?.composeView?.apply {

            // Disposes the composition when the fragment's view lifecycle is destroyed, so it does
            // not outlive the view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

            setContent {
                // Always passes false for isResend and reads the options from the view model. A
                // null phone becomes "".
                MainContentView(getAuthView()!!, false, viewModel, phoneNumber ?: "", viewModel.getConfirmOptions(), requireContext())
            }
        }
    }

    override fun getScreenName(): String = TAG

    /**
     * Branches on the number of confirmation options. With exactly one option, it sends that
     * confirmation and shows that channel's resend UI, whose callback pops the back stack. With
     * two options, it shows the selector and the panels the view model has enabled. Any other
     * count, and the EMAIL type, render only the loading overlay.
     */
    @Composable
    fun MainContentView(
        authView: AuthView,
        isResend: Boolean,
        viewModel: ResetPasswordViewModel,
        phoneNumber: String,
        confirmOptions: List<ConfirmationTypeItem>,
        context: Context
    ) {
        // Starts at false, so no indicator is drawn until the LiveData emits true.
        val isLoadingState = viewModel.isLoading().observeAsState(false)
        Box(
            modifier = Modifier.fillMaxSize().statusBarsPadding()
                .padding(top = 50.dp)
        ) {
            when (confirmOptions.size) {
                1 -> {
                    val confirmItem = confirmOptions.first()
                    when (confirmItem.type) {
                        ConfirmationTypeEnum.SMS -> {
                            // This body runs again on every recomposition. The isRequestSent check
                            // stops a send once the view model reports the request as sent, and a
                            // resend never sends automatically.
                            if (!viewModel.isRequestSent() && !isResend) {
                                viewModel.sendConfirmation(phoneNumber, confirmItem.type.value, context)
                            }
                            SmsResend(viewModel, onReset = { requireActivity().supportFragmentManager.popBackStack() })
                        }
                        ConfirmationTypeEnum.TELEGRAM -> {
                            if (!viewModel.isRequestSent() && !isResend) {
                                viewModel.sendConfirmation(phoneNumber, confirmItem.type.value, context)
                            }
                            // The Telegram panel is drawn only when Telegram is available and a
                            // confirmation request exists. A null message becomes "".
                            if (viewModel.isTelegramAvailable()) {
                                viewModel.confirmationRequest()?.let {
                                    TelegramResend(
                                        viewModel,
                                        viewModel.confirmationRequest()?.message() ?: "",
                                        it.timeout(),
                                        onTelegramNotarizationOpened = {
                                            requireActivity().supportFragmentManager.popBackStack()
                                        },
                                        authView
                                    )
                                }
                            }
                        }
                        ConfirmationTypeEnum.FLASH_CALL_THEN_SMS -> {
                            if (!viewModel.isRequestSent() && !isResend) {
                                viewModel.sendConfirmation(phoneNumber, confirmItem.type.value, context)
                            }
                            FlashCallResend(
                                viewModel,
                                onEnterCodeFlashCall = { requireActivity().supportFragmentManager.popBackStack() },
                                onNavigateToHome = {}
                            )
                        }
                        ConfirmationTypeEnum.EMAIL -> {

                        }
                        else -> {}
                    }
                }
                2 -> {
                    if (viewModel.isSelectorVisible()) {
                        // A null selection is ignored. Otherwise the chosen type's value is stored
                        // and then the send is made, in that order.
                        ConfirmationSelector(authView, isResend, viewModel, confirmOptions, phoneNumber, { selectedItem -> selectedItem?.let { viewModel.selectConfirmation(it.type.value) ; viewModel.sendSelectedConfirmation(context) } }, context, requireActivity())
                    }
                    if (viewModel.isFlashCallEnabled()) {
                        // In the two-option case, each panel's callback turns its own channel off
                        // and marks resending, instead of leaving the screen.
                        FlashCallResend(
                            viewModel,
                            onEnterCodeFlashCall = {
                                viewModel.setFlashCallEnabled(false)
                                viewModel.setResending(true)
                            },
                            onNavigateToHome = {}
                        )
                    }
                    if (viewModel.isTelegramAvailable()) {
                        viewModel.confirmationRequest()?.let {
                            TelegramResend(
                                viewModel,
                                viewModel.confirmationRequest()?.message() ?: "",
                                it.timeout(),
                                onTelegramNotarizationOpened = {
                                    viewModel.setTelegramEnabled(false)
                                    viewModel.setResending(true)
                                },
                                authView
                            )
                        }
                    }
                    if (viewModel.isSmsAvailable()) {
                        SmsResend(viewModel, onReset = {
                            viewModel.setSmsEnabled(false)
                            viewModel.setResending(true)
                        })
                    }
                }
            }

            // Keyed on the current request, so the effect reruns whenever a different request
            // object is returned. onConfirmationRequested is only called for a non-null request.
            LaunchedEffect(viewModel.confirmationRequest()) {
                if (viewModel.confirmationRequest() != null) {
                    viewModel.onConfirmationRequested()
                }
            }

            // Drawn last in the Box, so it sits on top of the channel UI.
            if (isLoadingState.value) {
                LoadingIndicator()
            }
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = ResetPasswordBinding.bind(view)
        // Throws if the fragment was created without arguments, so build it through create().
        val phoneArgument = arguments!!.getString("phone_number")

        // With no phone argument no Compose content is shown, but the action button is still set.
        if (phoneArgument != null) {
            viewModel.setPhoneNumber(requireContext(), phoneArgument)
            showComposeContent(phoneNumber = phoneArgument, isResend = false, confirmOptions = viewModel.getConfirmOptions())
        }
        // The reset request is sent from the action button, as in ResetPasswordFragment.
        getAuthView()?.setActionButton(getString(R.string.reset)) { submitForm() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)

        // Only a result of the SMS consent request with RESULT_OK is handled. A null message extra
        // leaves the code field unchanged.
        if (requestCode == SmsRetrieverReceiver.SMS_CONSENT_REQUEST && resultCode == Activity.RESULT_OK) {
            val message = result!!.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            if (message != null) {
                // Extract the one-time code from the received message
                val oneTimeCode = message.replace(Regex("\\D+"), "") // replace all non-digits with empty string

                binding!!.codeValue.setText(oneTimeCode)
            }
        }
    }
}
