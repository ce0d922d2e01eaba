/*
 * Shows a full-screen dialog that confirms the user's contact, and reports the result to a
 * listener when it closes. The Compose screen picks what to draw from the view model's loading
 * flag and confirmation-method state. The selector screen starts a method, and the flash call, SMS
 * or Telegram screens set codeSent and dismiss when they finish. onDismiss then hands codeSent to
 * the parent fragment or host activity. RxJava helpers cover loading the profile, requesting a
 * code (falling back to a captcha), sending the typed code and a resend countdown; their boolean
 * flags block overlapping requests and decide, through showMessage, which buttons are enabled.
 */
package com.mirotra.customer.core.order.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.mirotra.customer.core.auth.SmsRetrieverReceiver
import com.mirotra.customer.core.auth.models.ConfirmationStatus
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem
import com.mirotra.customer.core.auth.view.AuthLoadingScreen
import com.mirotra.customer.core.base.fragments.BaseDialogFragment
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.common.helpers.Logger
import com.mirotra.customer.core.common.network.ErrorHandler
import com.mirotra.customer.core.common.network.errors.PosErrorContainer
import com.mirotra.customer.core.common.utils.StringUtils
import com.mirotra.customer.core.order.view.ConfirmationMethodsScreen
import com.mirotra.customer.core.order.view.ConfirmationTypeSelectorScreen
import com.mirotra.customer.core.order.view.FlashCallScreen
import com.mirotra.customer.core.order.view.TelegramScreen
import com.mirotra.customer.core.order.viewModel.VerifyContactViewModel
import com.mirotra.customer.core.order.viewModel.VerifyContactViewModelFactory
import com.mirotra.customer.core.profile.network.dtos.ContactDto
import com.mirotra.customer.core.profile.network.dtos.ProfileDto
import com.yumasoft.ypos.sushismile.customer.R
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class VerifyContactFragment : BaseDialogFragment() {
    /**
     * Scoped to this fragment and built by a factory that receives the fragment; the Compose
     * screen and the SMS consent result both use this instance.
     */
    private val viewModel: VerifyContactViewModel by viewModels { VerifyContactViewModelFactory(this) }
    private var messageView: TextView? = null
    private var codeInput: EditText? = null
    private var primaryButton: Button? = null
    private var secondaryButton: Button? = null
    private var resendButton: Button? = null
    /**
     * Read from the "is_optional" argument; after the profile loads, it decides whether the
     * primary button is shown.
     */
    private var optional = false
    /**
     * True while verifyContact is in flight; it blocks a second submission and disables the
     * secondary button.
     */
    private var codeSending = false
    /**
     * Passed to the listener in onDismiss. It is set true on a successful verifyContact or when a
     * confirmation screen closes with success.
     */
    private var codeSent = false
    /**
     * Read from the "action_on_create" argument. If true, the first successful profile load
     * requests a code straight away instead of only starting the countdown, and then clears the
     * flag.
     */
    private var pendingRequest = false
    /**
     * Assigned in doOnSuccess before the hop to the main thread, so it is already set when the
     * success callback calls requestCode or showMessage.
     */
    private var profile: ProfileDto? = null
    private var profileRequested = false
    private var codeRequesting = false

    /**
     * Held so that a running countdown can be cancelled before a new one starts and when the
     * dialog is dismissed.
     */
    private var countdownDisposable: Subscription? = null

    /**
     * True while the countdown runs, which keeps the resend button disabled until it completes.
     */
    private var resendPending = false

    override fun getScreenName(): String = TAG

    /**
     * Does nothing while a send is running, when the text is null or empty, or when there is no
     * contact. On success it marks codeSent and dismisses, so onDismiss reports a verified
     * contact.
     */
    private fun sendVerificationCode(contact: ContactDto?, text: Editable?) {
        val code = text?.toString()
        if (!codeSending && !TextUtils.isEmpty(code) && contact != null) {
            codeSending = true
            showMessage(requireContext().getString(R.string.contactVerify_label_codeSending))
            Application.getInstance().getContactService().verifyContact(contact.contactValue, code, contact.contactType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        codeSending = false
                        codeSent = true
                        showMessage(requireContext().getString(R.string.contactVerify_label_codeSent))

                        try {
                            // Allowing state loss lets the dismiss go through even after the host
                            // has saved its state; any exception is logged rather than rethrown.
                            dismissAllowingStateLoss()
                        } catch (e: Exception) {
                            Logger.logError(e)
                        }
                    },
                    { throwable ->
                        codeSending = false
                        // The flag is reset before this, so the user can submit again after a
                        // failure.
                        Logger.logError(throwable)
                        showMessage(requireContext().getString(R.string.contactVerify_label_codeSendingFailed))
                        showError(ErrorHandler.getErrorMessage(throwable, context))
                    },
                )
        }
    }

    /**
     * Runs at most one request at a time. The buttons stay hidden until a profile with a default
     * contact arrives.
     */
    private fun loadProfile() {
        if (profileRequested) return

        primaryButton!!.visibility = View.GONE
        resendButton!!.visibility = View.GONE
        secondaryButton!!.visibility = View.GONE

        profileRequested = true
        showMessage(requireContext().getString(R.string.contactVerify_label_profileRequested))
        // Only the profile needs to be stored; the success callback works from loadedProfile and
        // the stored field.
        Application.getInstance().getProfileService().getProfile(false)
            .doOnSuccess { profile = it }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { loadedProfile: ProfileDto? ->
                    profileRequested = false
                    // Without a default contact there is nothing to send a code to, so only a
                    // message is shown and the buttons stay hidden.
                    if (loadedProfile != null && loadedProfile.defaultContact != null) {
                        primaryButton!!.visibility = if (optional) View.VISIBLE else View.GONE
                        resendButton!!.visibility = View.VISIBLE
                        secondaryButton!!.visibility = View.VISIBLE

                        // A pending request is consumed once here; requestCode starts its own
                        // countdown after the request succeeds.
                        if (pendingRequest) {
                            pendingRequest = false
                            requestCode()
                        } else {
                            startResendCountdown()
                            val phone = getPhoneNumber(loadedProfile)
                            // The message string takes the phone number from getPhoneNumber, which
                            // is empty when the profile has no PHONE contact.
                            val messageId = if (loadedProfile.isDeviceVerified) {
                                R.string.contactVerify_label_codeRequested
                            } else {
                                R.string.contact_verify_label_code_requested_is_not_verify
                            }
                            showMessage(requireContext().getString(messageId, phone))
                        }

                        // The keyboard appears 200 ms after focus is requested; see
                        // showKeyboardFor.
                        showKeyboardFor(codeInput, context)
                    } else {
                        showMessage(requireContext().getString(R.string.default_contact_not_found))

                    }
                },
                { throwable ->
                    profileRequested = false
                    Logger.logError(throwable)
                    showMessage(requireContext().getString(R.string.all_error_title_canGetProfile))
                    showError(ErrorHandler.getErrorMessage(throwable, context))
                },
            )
    }

    /**
     * Clears focus, then hides the keyboard using the token of the window the focused view belongs
     * to; it does nothing without an activity or a focused view.
     */
    private fun hideKeyboard() {
        val hostActivity = activity ?: return
        val manager = hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus = hostActivity.currentFocus
        if (currentFocus != null) {
            currentFocus.clearFocus()
            manager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    /**
     * Needs a loaded profile, and returns early while another request is running.
     */
    private fun requestCode() {
        if (codeRequesting || profile == null) {
            return
        }
        codeRequesting = true
        showMessage(requireContext().getString(R.string.contactVerify_label_codeRequesting))
        Application.getInstance().getProfileService().requestVerificationCode(profile!!.defaultContact)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    codeRequesting = false
                    // The countdown starts only after the server accepts the request, so the
                    // resend button stays disabled during the wait.
                    startResendCountdown()
                    showMessage(
                        requireContext().getString(
                            R.string.contactVerify_label_codeRequested,
                            getPhoneNumber(profile!!)
                        )
                    )
                },
                { e ->
                    codeRequesting = false
                    Logger.logError(e)
                    // If the server asks for a captcha and a captcha key is configured, the
                    // captcha flow takes over; with no key, this is treated like any other
                    // failure.
                    if (e is PosErrorContainer && e.isCaptchaRequired()) {
                        if (StringUtils.isEmpty(Application.getInstance().getConfig().getCaptchaKey())) {
                            showMessage(requireContext().getString(R.string.contactVerify_label_codeRequestingFailed))
                            showError(ErrorHandler.getErrorMessage(e, context))
                        } else {
                            requestCodeViaCaptcha(profile!!.defaultContact)
                        }
                    } else {
                        showMessage(requireContext().getString(R.string.contactVerify_label_codeRequestingFailed))
                        showError(ErrorHandler.getErrorMessage(e, context))
                    }
                },
            )
    }

    /**
     * Once the captcha is passed, the callback runs retryAfterCaptcha.
     */
    private fun requestCodeViaCaptcha(contact: ContactDto) {
        com.mirotra.customer.core.auth.external.hcaptcha.CaptchaVerifier
            .verify(requireActivity(), contact) { retryAfterCaptcha() }
    }

    /**
     * Sends no new request; it clears the flag, shows the "requested" message with an empty phone
     * argument and starts the countdown.
     */
    private fun retryAfterCaptcha() {
        codeRequesting = false
        showMessage(requireContext().getString(R.string.contactVerify_label_codeRequested, ""))
        startResendCountdown()
    }

    /**
     * interval emits 0, 1, 2… and takeUntil passes each item through, completing after the first
     * one greater than 15. With 15 that is 17 ticks: tick 0 shows "(15)", tick 15 shows "(0)", and
     * tick 16 maps to -1, which shows the plain text before completing.
     */
    private fun startResendCountdown() {
        countdownDisposable?.unsubscribe()

        // Set before subscribing, so any showMessage call made during the countdown keeps the
        // resend button disabled.
        resendPending = true

        val originText = getString(R.string.contactVerify_button_requestNewPIN)
        // Ticks once per second and shows the remaining seconds on the resend button
        countdownDisposable =
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .takeUntil { it > RESEND_TIMEOUT_SECONDS }
                .map {
                    val currentTimeout = RESEND_TIMEOUT_SECONDS - it
                    if (currentTimeout < 0) originText else "$originText ($currentTimeout)"
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted {
                    // Runs on the main thread because it comes after observeOn, so it can touch
                    // the button directly.
                    resendPending = false
                    countdownDisposable = null
                    resendButton!!.setText(R.string.contactVerify_button_requestNewPIN)
                    // An empty message leaves the text as it is but recomputes the enabled state
                    // of the buttons now that resendPending is false.
                    showMessage("")
                }
                .subscribe({ resendButton!!.text = it }, { Logger.logError(it) })
    }

    /**
     * Recomputes the button states from the flags on every call, so callers invoke it after each
     * flag change. It does nothing until the view exists, and an empty message only refreshes the
     * buttons.
     */
    private fun showMessage(message: String) {
        if (view == null) return

        val hasProfile = profile?.defaultContact != null
        resendButton!!.isEnabled = hasProfile && !codeRequesting && !profileRequested && !resendPending
        secondaryButton!!.isEnabled =
            hasProfile && !codeSending && !profileRequested

        if (!StringUtils.isEmpty(message)) {
            messageView!!.text = message
        }
    }

    /**
     * Returns the value of the first PHONE contact in list order, or an empty string when there is
     * none.
     */
    fun getPhoneNumber(profileDto: ProfileDto): String {
        for (contactDto in profileDto.contacts) {
            if (contactDto.contactType === ContactDto.ContactType.PHONE) {
                return contactDto.contactValue
            }
        }
        return ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful SMS consent result is read, and data is expected to be
        // non-null there.
        if (requestCode == SmsRetrieverReceiver.SMS_CONSENT_REQUEST && resultCode == Activity.RESULT_OK) {
            // Example: an SMS reading "Code: 12-34" becomes "1234" below, which is passed to the
            // view model.
            val extraSms = data!!.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            if (extraSms != null) {
                // Keep only the digits of the received SMS
                val code = extraSms.replace("\\D+".toRegex(), "")
                viewModel.updateCode(code)
            }
        }
    }

    /**
     * The first Box draws the blurred background image with a colour overlay. The second Box,
     * drawn on top, holds the active screen, placed 50 dp below the top.
     */
    @Composable
    fun VerifyContactScreen(
        phoneNumber: String,
        confirmOptions: List<ConfirmationTypeItem>,
        context: Context,
        viewModel: VerifyContactViewModel
    ) {
        // The initial false lets the content draw before the LiveData emits its first value.
        val loadingScreen by viewModel.loading.observeAsState(initial = false)
        val confirmationMethod by viewModel.confirmationMethod.collectAsState()
        Box(modifier = Modifier.fillMaxSize()) {
            Image(
                painter = painterResource(R.drawable.app_bg_blured),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(colorResource(R.color.bg_black_t40))
            )
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 50.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            // While loading is true it hides any confirmation screen; a null method draws nothing.
            if (loadingScreen) {
                AuthLoadingScreen()
            } else if (confirmationMethod != null) {
                when (confirmationMethod) {
                    is VerifyContactViewModel.ConfirmationMethod.Idle -> {
                        // A null selection is ignored, and the second callback closes the dialog
                        // without codeSent being set.
                        ConfirmationTypeSelectorScreen(
                            viewModel,
                            confirmOptions,
                            phoneNumber,
                            { item: ConfirmationTypeItem? ->
                                if (item != null) {
                                    viewModel.selectConfirmationOption(item, context)
                                }
                            },
                            {
                                dismissAllowingStateLoss()
                            },
                            context,
                            requireActivity(),
                        )
                    }

                    is VerifyContactViewModel.ConfirmationMethod.FlashCallMethod -> {
                        // onClose(false) leaves the dialog open; only a confirmed result sets
                        // codeSent and dismisses.
                        FlashCallScreen(
                            onClose = {
                                if (it) {
                                    // The code was confirmed: the listener is told so on dismiss.
                                    codeSent = true
                                    dismissAllowingStateLoss()
                                }
                            },
                            viewModel,
                            onBack = {
                                handleBack(viewModel)
                            }
                        )
                    }

                    is VerifyContactViewModel.ConfirmationMethod.SmsMethod -> {
                        ConfirmationMethodsScreen(
                            onClose = {
                                if (it) {
                                    // The code was confirmed: the listener is told so on dismiss.
                                    codeSent = true
                                    dismissAllowingStateLoss()
                                }
                            },
                            viewModel,
                            onBack = {
                                handleBack(viewModel)
                            }
                        )
                    }

                    is VerifyContactViewModel.ConfirmationMethod.TelegramMethod -> {
                        // Drawn only when a confirmation request exists; a missing link becomes an
                        // empty string.
                        viewModel.confirmationRequest?.let {
                            // Unlike the other screens, onClose always dismisses, and codeSent is
                            // true only if the status is CONFIRMED.
                            TelegramScreen(
                                viewModel,
                                viewModel.confirmationRequest?.link ?: "",
                                it.code,
                                onBack = {
                                    handleBack(viewModel)
                                },
                                onClose = {
                                    codeSent = viewModel.confirmationStatus == ConfirmationStatus.CONFIRMED
                                    dismissAllowingStateLoss()
                                },
                            )
                        }
                    }

                    null -> {}
                }
            }
        }
    }

    /**
     * With isForceSms the view model state is reset and the dialog stays open; otherwise back
     * closes the dialog.
     */
    private fun handleBack(viewModel: VerifyContactViewModel) {
        if (viewModel.isForceSms) {
            viewModel.resetState()
        } else {
            dismissAllowingStateLoss()

        }
    }

    /**
     * The whole UI is a ComposeView built in code.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            this.setContent {
                this@VerifyContactFragment.VerifyContactScreen(
                    phoneNumber = viewModel.phone,
                    confirmOptions = viewModel.typeOptions,
                    requireContext(),
                    viewModel,
                )
            }
        }
    }

    /**
     * Cancels the countdown, then reports codeSent to one listener, looking at the parent fragment
     * before the host activity. A missing listener is logged, not thrown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        countdownDisposable?.let {
            it.unsubscribe()
            countdownDisposable = null
        }
        val parent = parentFragment
        val hostActivity = activity
        val listener: VerifyContactListener? = when {
            parent is VerifyContactListener -> parent
            hostActivity is VerifyContactListener -> hostActivity
            else -> null
        }
        if (listener != null) {
            listener.onContactVerified(this, codeSent)
        } else {
            Logger.logError(IllegalArgumentException("No listener found"))
        }
    }

    /**
     * requireArguments throws when the fragment was created without newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        optional = requireArguments().getBoolean("is_optional")
        pendingRequest = requireArguments().getBoolean("action_on_create")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stretches the dialog window to fill the screen so the Compose background covers it.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Loads the options that the selector screen shows as confirmOptions.
        viewModel.loadConfirmationOptions(requireContext())
    }

    interface VerifyContactListener {
        fun onContactVerified(fragment: VerifyContactFragment, codeSent: Boolean)
    }

    /**
     * The window gets a resize soft-input mode, no title and a transparent background, so only the
     * Compose content is visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    companion object {
        const val TAG = "VerifyContactFragment"
        /**
         * Seconds shown by the resend countdown; the countdown runs for this many seconds plus one
         * tick.
         */
        private const val RESEND_TIMEOUT_SECONDS: Long = 15

        /**
         * Requests focus now and shows the keyboard 200 ms later, posted on the view; both the
         * EditText and the context must be non-null.
         */
        private fun showKeyboardFor(editText: EditText?, context: Context?) {
            editText!!.requestFocus()
            editText.postDelayed({ showSoftKeyboard(context, editText) }, 200)
        }

        private fun showSoftKeyboard(context: Context?, editText: EditText) {
            (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                (editText),
                0
            )
        }

        /**
         * The bundle keys here must match the ones onCreate reads.
         */
        @JvmStatic
        fun newInstance(
            isOptional: Boolean,
            startActionOnCreate: Boolean
        ): VerifyContactFragment {
            val bundle = Bundle()
            bundle.putBoolean("is_optional", isOptional)
            bundle.putBoolean("action_on_create", startActionOnCreate)
            val fragment = VerifyContactFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
