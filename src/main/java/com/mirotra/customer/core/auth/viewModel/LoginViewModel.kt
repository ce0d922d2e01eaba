/*
 * Drives the phone-confirmation login and contact-verification flow. It keeps the entered phone,
 * confirmation type, request id, code and language in Compose state. It sends them to the account
 * and profile network services through Rx calls, and turns each answer into a ConfirmationRequest
 * plus step flags that the screen reads through the getters. A typical login runs
 * startVerification, which fixes the type and a fresh request id before requestConfirmation, then
 * showNextStep, then either pollConfirmation or a code typed into uiState, and finally login,
 * which saves the account and notifies authView. Most error paths go through two shared handlers,
 * which map captcha, wrong-code and attempt-limit codes to a captcha dialog or a uiState message.
 * Loading goes out through the loadingState LiveData, and the one polling Subscription is kept so
 * that onCleared can stop it.
 */
package com.mirotra.customer.core.auth.viewModel

import android.accounts.Account
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirotra.customer.core.auth.PosAccount
import com.mirotra.customer.core.auth.external.hcaptcha.CaptchaVerifier
import com.mirotra.customer.core.auth.models.AuthInfo
import com.mirotra.customer.core.auth.models.ConfirmationRequest
import com.mirotra.customer.core.auth.models.ConfirmationStatus
import com.mirotra.customer.core.auth.network.AccountNetworkService
import com.mirotra.customer.core.auth.network.dto.ConfirmationRequestDto
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeEnum
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem
import com.mirotra.customer.core.auth.network.dto.LoginResponse
import com.mirotra.customer.core.auth.network.dto.ValueWrapperDto
import com.mirotra.customer.core.auth.view.AuthView
import com.mirotra.customer.core.base.network.PosBaseResponse
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.common.helpers.Logger
import com.mirotra.customer.core.common.network.ErrorHandler
import com.mirotra.customer.core.common.network.errors.PosErrorCode
import com.mirotra.customer.core.common.network.errors.PosErrorContainer
import com.mirotra.customer.core.profile.network.dtos.AddContactDto
import com.mirotra.customer.core.profile.network.dtos.ContactDto
import com.mirotra.customer.core.profile.network.dtos.ProfileResponse
import com.yumasoft.ypos.sushismile.customer.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import rx.schedulers.Schedulers
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * authView receives raw errors, progress hiding and the login-finished call. All other output is
 * state that the screen reads through the getters.
 */
class LoginViewModel(private val authView: AuthView) : ViewModel() {
    /**
     * Taken once from the Application singleton and used by requestConfirmation, login, sendSms
     * and sendSmsAfterReg. addContact, loadProfileContacts and pollConfirmation call the getter
     * again instead.
     */
    private val accountService: AccountNetworkService = Application.getInstance().getAccountNetworkService()

    /**
     * Only stored for the screen. Nothing in this class reads it besides getConfirmationTypesList.
     */
    private val confirmationTypes = mutableStateOf<List<ConfirmationTypeItem>>(emptyList())

    /**
     * The phone contact used by addContact, sendSmsAfterReg and verifyContactCode.
     * loadProfileContacts fills it with the profile's first PHONE contact, or null when there is
     * none. addContact and the captcha branch of handleAddContactError use !! on it, so it must be
     * set before they run.
     */
    private val contact = mutableStateOf<ContactDto?>(null)
    private val phoneNumber = mutableStateOf("")
    private val contactDetail = mutableStateOf("")
    /**
     * Sent with requestConfirmation, sendSms and login. startVerification clears it to an empty
     * string before each new request.
     */
    private val verificationCode = mutableStateOf("")
    /**
     * The default Locale's language at construction. It is passed to every confirmation,
     * add-contact and captcha call.
     */
    private val language = mutableStateOf(Locale.getDefault().language)

    /**
     * The default is Telegram, the type that allows resend in showNextStep.
     */
    private val confirmationType = mutableStateOf(ConfirmationTypeEnum.TELEGRAM.value)
    /**
     * Holds a UUID in text form. requestConfirmation, sendSms and the captcha path parse it with
     * UUID.fromString, which throws on the initial empty value, so startVerification or
     * setConfirmationRequestId must run first.
     */
    private val confirmationRequestId = mutableStateOf("")
    /**
     * The last answer of a confirmation, captcha or add-contact call, mapped by
     * toConfirmationRequest. Each success path also copies its method into confirmationMethod.
     */
    private val confirmationRequest = mutableStateOf<ConfirmationRequest?>(null)


    /**
     * Starts true and is cleared only by showNextStep, for the SMS, email and Telegram types, or
     * by setNewAccount.
     */
    private val isNewAccount = mutableStateOf(true)
    private val isResendAllowed = mutableStateOf(false)
    private val isSmsRequested = mutableStateOf(false)
    private val isEmailRequested = mutableStateOf(false)
    /**
     * Guards against a second start: startVerification, loadProfileContacts and sendSmsAfterReg
     * return early while it is true. Nothing in this class resets it except setSending.
     */
    private val isSending = mutableStateOf(false)
    private val confirmationMethod = mutableStateOf<ConfirmationStatus?>(null)
    /**
     * The waiting-for-confirmation signal. pollConfirmation is the only method here that writes
     * it.
     */
    private val resendTimerLive = MutableLiveData<Boolean>()

    /**
     * Starts true and is only read and written through getIsAutoSendValue and setAutoSend.
     */
    private val isAutoSend  = mutableStateOf(true)

    /**
     * Holds the typed code and the message shown to the user. The error handlers write message and
     * updateCode writes code, each through copy, so the other field survives every update.
     */
    private val uiState = MutableStateFlow(VerifyContactState())
    private val uiStateFlow: StateFlow<VerifyContactState> = uiState.asStateFlow()

    /**
     * Written only through setLoading. It is set true when a request starts and false in that
     * request's callbacks.
     */
    private val loadingState = MutableLiveData<Boolean>()
    private val loadingStateView: LiveData<Boolean> get() = loadingState

    /**
     * The current polling subscription. It is unsubscribed on confirmation, on a polling error and
     * in onCleared.
     */
    private var pollingJob: Subscription? = null

    /**
     * Only reached for login errors that are not server errors. authView's progress is hidden here
     * because loadingState is a separate signal.
     */
    private fun showError(e: Throwable) {
        authView.showError(e)
        authView.hideProgress()
    }

    /**
     * Error path for the add-contact calls. A captcha demand opens the contact captcha;
     * wrong-code, login-failed and the three attempt-limit codes each become a uiState message;
     * anything else goes to ErrorHandler. Loading is left unchanged here.
     */
    private fun handleAddContactError(context: Context, e: Throwable) {
        if (e is PosErrorContainer && e.isCaptchaRequired()) {
            val method = ConfirmationTypeEnum.fromValue(confirmationType.value)
            // Needs a FragmentActivity context and a non-null contact, since the cast and !! throw
            // otherwise. The callback hands the solved token to addContact for a retry.
            if (method != null) CaptchaVerifier.showForContact(context as FragmentActivity, contact.value!!,  confirmationType.value,  verificationCode.value,  { token: String? -> addContact(context, token) },  language.value)
        } else if (e is PosErrorContainer && (e.hasError(PosErrorCode.PROFILE_WRONG_VERIFICATION_CODE) || e.hasError(PosErrorCode.LOGIN_FAILED))) {
            uiState.update { it.copy(message = context.getString(R.string.wrong_verification_code_title)) }

        }
        else if (e is PosErrorContainer && (e.hasError(PosErrorCode.EXTERNAL_ACCOUNT_TOO_MANY_ATTEMPTS_FOR_PHONE)
                    || e.hasError(PosErrorCode.EXTERNAL_ACCOUNT_TOO_MANY_ATTEMPTS_IP)
                    || e.hasError(PosErrorCode.PROFILE_CONFIRMATION_MAX_SEND_LIMIT_EXCEED)
        )) {
            uiState.update { it.copy(message = context.getString(R.string.external_account_too_many_attempts_for_phone)) }
        } else {
            ErrorHandler.handleError(e, context)
        }
    }

    /**
     * The error callback for requestConfirmation and addContact. Loading is cleared after the
     * handler, even when a captcha dialog was opened; that dialog's own callback clears it again.
     */
    private fun handleConfirmationErrorAndStopLoading(context: Context, e: Throwable) {
        handleConfirmationError(context, e)
        setLoading(false)
    }

    /**
     * Maps errors like handleAddContactError, but its captcha branch repeats the confirmation
     * request. It sends the phone, the type as an enum and the current request id, and the
     * returned DTO replaces confirmationRequest. With a type value that fromValue does not know, a
     * captcha demand does nothing.
     */
    private fun handleConfirmationError(context: Context, e: Throwable) {
        if (e is PosErrorContainer && e.isCaptchaRequired()) {
            val method = ConfirmationTypeEnum.fromValue(confirmationType.value)
            if (method != null) {
                // Throws if the stored id is not UUID text, for example the initial empty string.
                val requestIdUUID: UUID = UUID.fromString(confirmationRequestId.value)
                CaptchaVerifier.showForConfirmation(
                    context as FragmentActivity,
                    null,
                    phoneNumber.value,
                    "",
                    method,
                    requestIdUUID,
                    language.value
                ) { dto -> confirmationRequest.value = toConfirmationRequest(dto); setLoading(false) }
            }
        } else if (e is PosErrorContainer && (e.hasError(PosErrorCode.PROFILE_WRONG_VERIFICATION_CODE) || e.hasError(PosErrorCode.LOGIN_FAILED))) {
            uiState.update { it.copy(message = context.getString(R.string.wrong_verification_code_title)) }
            return
        }
        else if (e is PosErrorContainer && (e.hasError(PosErrorCode.EXTERNAL_ACCOUNT_TOO_MANY_ATTEMPTS_FOR_PHONE)
                    || e.hasError(PosErrorCode.EXTERNAL_ACCOUNT_TOO_MANY_ATTEMPTS_IP)
                    || e.hasError(PosErrorCode.PROFILE_CONFIRMATION_MAX_SEND_LIMIT_EXCEED)
                    )) {
            uiState.update { it.copy(message = context.getString(R.string.external_account_too_many_attempts_for_phone)) }
            return
        }else {

            ErrorHandler.handleError(e, context)
        }
    }

    fun getConfirmationRequestValue(): ConfirmationRequest? {
        return confirmationRequest.value
    }

    /**
     * Returns the raw int value of the type, not the enum.
     */
    fun getConfirmationTypeValue(): Int {

        return confirmationType.value
    }
    /**
     * Maps the server method code through ConfirmationStatus.fromValue. The id, destination, code
     * length, link and code are copied unchanged.
     */
    fun toConfirmationRequest(dto: ConfirmationRequestDto) = ConfirmationRequest(dto.id, ConfirmationStatus.fromValue(dto.method), dto.destination, dto.codeLength).apply { link = dto.link; code = dto.code ?: "" }

    fun getContactValue(): ContactDto? {
        return contact.value
    }
    fun getConfirmationRequestIdValue(): String {
        return confirmationRequestId.value
    }
    fun getLanguageValue(): String {
        return language.value
    }
    fun getContactDetailValue(): String {
        return contactDetail.value
    }

    /**
     * Sends the current phone, code, type, request id and language. On success handleNext stores
     * the answer and moves the step flags; on failure the confirmation error handler runs and
     * loading is cleared. No schedulers are set here, unlike addContact.
     */
    fun requestConfirmation(context: Context) {
        setLoading(true)
        viewModelScope.launch {
            accountService
                .requestConfirmation(
                    phoneNumber.value,
                    verificationCode.value,
                    ConfirmationTypeEnum.fromValue(confirmationType.value),
                    UUID.fromString(confirmationRequestId.value),
                    language.value
                )
                .subscribe({ response ->
                    handleNext(response)
                }, { e ->
                    handleConfirmationErrorAndStopLoading(context, e)
                })
        }
    }

    /**
     * The order matters. confirmationMethod is read from the request that was just mapped, and
     * showNextStep sets the step flags before loading is cleared.
     */
    private fun handleNext(response: PosBaseResponse<ConfirmationRequestDto>) {
        confirmationRequest.value = toConfirmationRequest(response.result)
        confirmationMethod.value = confirmationRequest.value?.method
        showNextStep()
        setLoading(false)
    }
    fun getPhoneNumberValue(): String {
        return phoneNumber.value
    }
    fun getIsSendingValue(): Boolean {
        return isSending.value
    }
    fun getIsNewAccountValue(): Boolean {
        return isNewAccount.value
    }
    fun getIsSmsRequestedValue(): Boolean {
        return isSmsRequested.value
    }
    fun getIsEmailRequestedValue(): Boolean {
        return isEmailRequested.value
    }
    fun getIsResendAllowed(): Boolean {
        return isResendAllowed.value
    }
    fun getPollingJobValue(): Subscription? {
        return pollingJob
    }
    fun getUiStateFlowValue(): StateFlow<VerifyContactState> {
        return uiStateFlow
    }
    /**
     * Hands out the mutable flow itself, so callers can update the state directly.
     */
    fun getUiStateValue(): MutableStateFlow<VerifyContactState> {
        return uiState
    }
    fun getResendTimerLiveValue(): MutableLiveData<Boolean> {
        return resendTimerLive
    }
    fun getLoadingStateViewValue(): LiveData<Boolean> {
        return loadingStateView
    }
    fun getIsAutoSendValue(): Boolean {
        return isAutoSend.value
    }

    /**
     * Called after requestConfirmation or loadProfileContacts succeeds. It reads only the locally
     * chosen confirmationType, not the method the server returned.
     */
    fun showNextStep() {
        // SMS and email mark their request, and Telegram allows resend. Any other type changes no
        // flags and leaves isNewAccount true.
        if (confirmationType.value == ConfirmationTypeEnum.SMS.value) {
            isSmsRequested.value = true
            isNewAccount.value = false

        } else if (confirmationType.value == ConfirmationTypeEnum.EMAIL.value) {
            isEmailRequested.value = true
            isNewAccount.value = false
        } else if(confirmationType.value==ConfirmationTypeEnum.TELEGRAM.value) {
            isResendAllowed.value = true
            isNewAccount.value = false
        }

    }

    /**
     * Sends the stored phone, the code held in uiState and verificationCode. A success saves the
     * account and finishes; a failure goes to handleLoginError.
     */
    fun login(code: String, context: Context) {
        setLoading(true)
        viewModelScope.launch {
            accountService
                .login(
                    phoneNumber.value,
                    uiState.value.code,
                    verificationCode.value
                )
                .subscribe({ response ->
                    handleLoginResult(response, context)
                }, { e ->
                    handleLoginError(context, e)
                })
        }
    }

    /**
     * Saves an account named by the phone number with the returned result as auth info, and
     * reports viaAuthScreen as false.
     */
    private fun handleLoginResult(response: LoginResponse, context: Context) {
        finishAccountLogin(PosAccount(phoneNumber.value), AuthInfo(response.result), false, context)
        setLoading(false)
    }

    private fun handleLoginError(context: Context, e: Throwable) {
        // Loading is cleared for every error. Throwables other than server errors go to authView,
        // which also hides its own progress.
        if (e is PosErrorContainer) {
            setLoading(false)
            handleConfirmationError(context, e)
        } else {
            setLoading(false)
            showError(e)
        }
    }

    fun setVerificationCode(code: String) {
        verificationCode.value=code
    }
    fun getVerificationCodeValue(): String {
        return verificationCode.value
    }
    /**
     * Ignored while isSending is true. Phone, type, a cleared code and a new request id are all
     * stored before requestConfirmation reads them, and isSending is set after the request has
     * been started.
     */
    fun startVerification(phone: String, type: Int,  context: Context) {
        if (!isSending.value) {
            phoneNumber.value = phone
            verificationCode.value = ""
            confirmationType.value = type
            // The generated id is kept as text and parsed back with UUID.fromString by the later
            // calls.
            confirmationRequestId.value = ErrorHandler.generateRequestId().toString()
            requestConfirmation(context)
            isSending.value = true
        }
    }

    fun updateCode(newCode: String) {
        uiState.update { it.copy(code = newCode) }
    }

    /**
     * PosAccount stores the account and auth info before authView is told that login has finished.
     */
    fun finishAccountLogin(account: Account, authInfo: AuthInfo, viaAuthScreen: Boolean, context: Context) {
        PosAccount.saveAccount(account, authInfo, context)
        authView.onLoginFinished(viaAuthScreen)
    }

    /**
     * Registers the current contact for confirmation by the current type, with the captcha token
     * when one was solved and null otherwise. The work runs on the io scheduler and the answer
     * arrives on the main thread, where state and LiveData are written. Unlike
     * loadProfileContacts, it does not call showNextStep.
     */
    fun addContact(context: Context, token: String?) {
        setLoading(true)
        val addContactDto = AddContactDto(
            contact.value!!,
            ConfirmationTypeEnum.fromValue(confirmationType.value),
            language.value,
            token)
        Application.getInstance().getAccountNetworkService()
            .addContact(addContactDto)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { r ->
                    this.confirmationRequest.value = toConfirmationRequest(r.result)
                    confirmationMethod.value = confirmationRequest.value?.method
                    setLoading(false)
                },
                { e: Throwable ->
                    this.handleConfirmationErrorAndStopLoading(
                        context,
                        e
                    )
                })

    }


    /**
     * Two chained calls. The profile is fetched, its first PHONE contact becomes contact, and
     * addContact is then sent without a captcha token. On success the answer is stored and
     * showNextStep moves the flags; both failure paths go to handleAddContactError. None of these
     * callbacks resets isSending or loading.
     */
    fun loadProfileContacts(context: Context) {
        if (isSending.value) return
        isSending.value = true
        Application.getInstance().getProfileNetworkService().getProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { r: ProfileResponse ->
                     contact.value= r.result.contacts.filter { p -> p.contactType == ContactDto.ContactType.PHONE }
                        .firstOrNull()

                    // contact.value is null here when the profile has no phone contact, and it is
                    // passed as it is.
                    val addContactDto = AddContactDto(
                        contact.value,
                        ConfirmationTypeEnum.fromValue(confirmationType.value),
                        language.value,
                        null
                    )
                        Application.getInstance().getAccountNetworkService()
                        .addContact(addContactDto)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                           this.confirmationRequest.value = this.toConfirmationRequest(response.result)
                            confirmationMethod.value = confirmationRequest.value?.method
                            showNextStep()
                        }, { e: Throwable  ->
                              handleAddContactError( context, e)

                        })
                },
                { e: Throwable ->
                handleAddContactError(context, e)
                }
            )
    }
    /**
     * Requests a confirmation for the given phone rather than the stored one, reusing the current
     * code, type and request id. A success only clears loading, so confirmationRequest and the
     * step flags keep their values.
     */
    fun sendSms( phone: String, context: Context) {
        setLoading(true)
        viewModelScope.launch {
            accountService
                .requestConfirmation(
                    phone,
                    verificationCode.value,
                    ConfirmationTypeEnum.fromValue(confirmationType.value),
                    UUID.fromString(confirmationRequestId.value),
                    language.value
                )
                .subscribe({
                    setLoading(false)
                }, { e: Throwable ->
                    setLoading(false)
                    handleConfirmationError(context, e)
                })

        }
    }
    /**
     * Always asks for SMS, whatever confirmationType holds. The answer is stored without
     * showNextStep and without touching loading, and the call is guarded by isSending like
     * loadProfileContacts.
     */
    fun sendSmsAfterReg(context: Context) {
        if (isSending.value) return
        isSending.value = true
        val addContactDto = AddContactDto(
            contact.value,
            ConfirmationTypeEnum.SMS,
            language.value,
            null
        )
        viewModelScope.launch {
            accountService
                .addContact(addContactDto)
                .subscribe(
                    { response ->
                        this@LoginViewModel.confirmationRequest.value = toConfirmationRequest(response.result)
                        confirmationMethod.value = confirmationRequest.value?.method
                    },
                    { e: Throwable ->
                        handleAddContactError(context, e)
                    }
                )
        }

    }
    /**
     * Stops the polling subscription when the ViewModel is discarded.
     */
    override fun onCleared() {
        super.onCleared()
        pollingJob?.unsubscribe()
    }
    /**
     * Checks every 2000 ms whether the request was confirmed without a code. A wrapper holding
     * true stops polling and calls login with the code in uiState. For example, if every check
     * answers before the next tick, the 300 attempts span about 300 × 2000 ms = 600 seconds before
     * completion.
     */
    fun pollConfirmation(confirmationRequestId: String, context: Context) {
        var attempts = 0
        // Computed back-off; the polling period itself stays at 2000 ms
        var interval = 2000L
        // The loop is bounded by 300 counted attempts. resendTimerLive stays true until a
        // confirmed answer, an error or the end of the attempts sets it back to false.
        pollingJob = Observable.interval(2000L, TimeUnit.MILLISECONDS)
            .takeWhile { attempts < 300 }
            .flatMapSingle {
                Application.getInstance().getAccountNetworkService()
                    .checkConfirmationRequestWithoutCode(confirmationRequestId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .subscribe({ response ->


                if (response.result is ValueWrapperDto<*>) {
                    // Only a value equal to true confirms. false, null or a value of any other
                    // type counts as an unconfirmed attempt.
                    val isConfirmed = (response.result as ValueWrapperDto<*>).value == true
                    if (isConfirmed) {
                        resendTimerLive.value = false

                        // Остановить дальнейший polling
                        pollingJob?.unsubscribe()
                        login(uiState.value.code, context)
                    } else {
                        // The tiers trace as follows: attempts 1 to 29 give 2000, 30 to 49 give
                        // 3000, 50 to 99 give 5000 and 100 or more give 10000. For example,
                        // attempts = 45 yields 3000.
                        attempts++
                        interval = when (attempts) {
                            in 0..29 -> 2000L
                            in 30..49 -> 3000L
                            in 50..99 -> 5000L
                            else -> 10000L
                        }
                    }
                } else {
                    // An answer that is not a wrapper is logged and counted as an attempt, but
                    // interval is not recomputed.
                    Logger.d("test", "Result is not ValueWrapperDto: ${response.result.toString()}")
                    attempts++
                }
            }, { e: Throwable ->
                handleConfirmationError(context, e)
                // The error handler runs first, so a captcha dialog or message is already in place
                // when the waiting state ends.
                resendTimerLive.value = false
                pollingJob?.unsubscribe()
            }, {
                // 300 attempts without a confirmation leave the waiting state too.
                resendTimerLive.value = false
            })
        // The first check fires 2000 ms after subscribing, so this line runs before any callback
        // could set false.
        resendTimerLive.value = true
    }

    fun setPhoneNumber(number: String) {
        phoneNumber.value = number
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread.
     */
    fun setLoading(value: Boolean) {
        loadingState.value = value
    }

    fun setContactDetail(detail: String) {
        contactDetail.value = detail
    }

    /**
     * Only swaps the stored handle; an earlier subscription is not unsubscribed here.
     */
    fun setPollingJob(job: Subscription?) {
        pollingJob = job
    }
    /**
     * Confirms the stored contact with the entered code through the profile service and reports
     * through onResult. It gives false at once when no contact is set, true on success, and false
     * after the error handler on failure. Loading is not changed.
     */
    fun verifyContactCode(context: Context, code: String, onResult: (Boolean) -> Unit) {
        val contactDto = contact.value
        if (contactDto == null) {
            onResult(false)
            return
        }
        Application.getInstance().getProfileNetworkService()
            .confirmContact(contactDto.contactValue, code, contactDto.contactType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onResult(true)
                },
                { e: Throwable ->
                    handleVerifyError(context, onResult, e)
                }
            )
    }

    private fun handleVerifyError(
        context: Context,
        onResult: (Boolean) -> Unit,
        e: Throwable
    ) {

        // The handler runs before onResult, so any uiState message is set before the caller
        // reacts.
        handleConfirmationError(context,e)
        onResult(false)
    }
    /**
     * This and the setters below each write one field and start no request.
     */
    fun setConfirmationTypes(types: List<ConfirmationTypeItem>) {
        confirmationTypes.value = types
    }

    fun setConfirmationRequest(request: ConfirmationRequest?) {
        confirmationRequest.value = request
    }

    fun setConfirmationType(type: Int) {
        confirmationType.value = type
    }

    fun setContact(contactDto: ContactDto?) {
        contact.value = contactDto
    }

    /**
     * The id must be UUID text, since requestConfirmation, sendSms and the captcha path parse it.
     */
    fun setConfirmationRequestId(id: String) {
        confirmationRequestId.value = id
    }

    fun setLanguage(lang: String) {
        language.value = lang
    }
    fun getConfirmationTypesList(): List<ConfirmationTypeItem> = confirmationTypes.value

    fun setConfirmationMethod(value: ConfirmationStatus?) {
        confirmationMethod.value = value
    }
    fun getConfirmationMethodValue(): ConfirmationStatus? = confirmationMethod.value
    fun setSending(value: Boolean) {
        isSending.value = value
    }

    fun setNewAccount(value: Boolean) {
        isNewAccount.value = value
    }

    fun setSmsRequested(value: Boolean) {
        isSmsRequested.value = value
    }

    fun setEmailRequested(value: Boolean) {
        isEmailRequested.value = value
    }

    fun setResendAllowed(value: Boolean) {
        isResendAllowed.value = value
    }

    fun setAutoSend(value: Boolean) {
        isAutoSend.value = value
    }
}
