/*
 * Runs the phone-contact verification flow: it loads the confirmation options for the profile
 * phone, asks the server to send a confirmation over the chosen channel, then polls for the result
 * or checks a typed code. Each network step is an RxJava chain that does its I/O on the io
 * scheduler and handles the result on the main thread, where it writes the shared Compose state,
 * StateFlows and LiveData. The usual order is loadConfirmationOptions, then
 * selectConfirmationOption (which calls requestConfirmationForContact), then
 * startConfirmationPolling with the request id or verifyCode with the entered code. Failures go to
 * handleError, which can show a captcha and resend through sendAddContact, or put a message into
 * formState. The Int confirmationType is the shared key, mapped back to ConfirmationTypeEnum
 * wherever a channel or ConfirmationMethod is needed.
 */
package com.mirotra.customer.core.order.viewModel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirotra.customer.core.auth.external.hcaptcha.CaptchaVerifier
import com.mirotra.customer.core.auth.models.ConfirmationOptionMapper
import com.mirotra.customer.core.auth.models.ConfirmationRequest
import com.mirotra.customer.core.auth.models.ConfirmationStatus
import com.mirotra.customer.core.auth.network.AccountNetworkService
import com.mirotra.customer.core.auth.network.dto.ConfirmationRequestDto
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeEnum
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem
import com.mirotra.customer.core.auth.network.dto.ValueWrapperDto
import com.mirotra.customer.core.auth.viewModel.VerifyContactState
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.common.helpers.Logger
import com.mirotra.customer.core.common.network.ErrorHandler
import com.mirotra.customer.core.common.network.errors.PosErrorCode
import com.mirotra.customer.core.common.network.errors.PosErrorContainer
import com.mirotra.customer.core.order.fragments.VerifyContactFragment
import com.mirotra.customer.core.profile.network.dtos.AddContactDto
import com.mirotra.customer.core.profile.network.dtos.ContactDto
import com.yumasoft.ypos.sushismile.customer.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit

class VerifyContactViewModel(view: VerifyContactFragment) : ViewModel() {

    /**
     * Holds the polling chain from startConfirmationPolling so that chain, its own callbacks and
     * onCleared can unsubscribe it.
     */
    var subscription: Subscription? = null

    /**
     * UI-facing channel state: Idle means options are shown but none is chosen yet, and the other
     * three map one-to-one to the supported ConfirmationTypeEnum values.
     */
    sealed class ConfirmationMethod {
        object Idle : ConfirmationMethod()
        object FlashCallMethod : ConfirmationMethod()
        object SmsMethod : ConfirmationMethod()
        object TelegramMethod : ConfirmationMethod()
    }

    /**
     * Derives the method from the stored Int confirmationType, so it reflects whatever type was
     * last chosen; a value that fromValue does not match, or a type outside the three handled
     * ones, sets the flow to null.
     */
    private fun updateConfirmationMethod() {
        val type = ConfirmationTypeEnum.fromValue(confirmationType)
        _confirmationMethod.value = when (type) {
            ConfirmationTypeEnum.FLASH_CALL_THEN_SMS ->
                ConfirmationMethod.FlashCallMethod

            ConfirmationTypeEnum.TELEGRAM ->
                ConfirmationMethod.TelegramMethod

            ConfirmationTypeEnum.SMS ->
                ConfirmationMethod.SmsMethod

            else -> null
        }
    }


    var typeOptions by mutableStateOf(listOf<ConfirmationTypeItem>())
    /**
     * Null until options load or a channel is picked; resetState and loadConfirmationOptions with
     * several options set Idle.
     */
    private val _confirmationMethod = MutableStateFlow<ConfirmationMethod?>(null)
    val confirmationMethod: StateFlow<ConfirmationMethod?> = _confirmationMethod

    private val accountNetworkService: AccountNetworkService = Application.get().accountNetworkService

    var contact by mutableStateOf<ContactDto?>(null)
    var confirmationTypes by mutableStateOf(listOf<ConfirmationTypeItem>())
    var defaultPhone: String by mutableStateOf("")
    var verificationCode: String by mutableStateOf("")
    var phone: String by mutableStateOf("")
    var language by mutableStateOf(Locale.getDefault().language)
    var confirmationType: Int by mutableStateOf(1)
    var enteredPhone: String by mutableStateOf("")
    var confirmationRequest by mutableStateOf<ConfirmationRequest?>(null)
    var isFirstAttempt by mutableStateOf(true)
    var isTelegramSelected by mutableStateOf(false)
    var isFlashCallSelected by mutableStateOf(false)
    var isSmsSelected by mutableStateOf(false)
    var isRequestSent by mutableStateOf(false)
    var isForceSms by mutableStateOf(false)
    var isSending by mutableStateOf(false)
    var isResending by mutableStateOf(false)
    /**
     * Starts false, so option choice is off until resetState enables it.
     */
    private var optionEnabled = MutableStateFlow(false)
    val optionEnabledFlow: StateFlow<Boolean> = optionEnabled

    var confirmationStatus by mutableStateOf<ConfirmationStatus?>(null)
    /**
     * Written with postValue, so it can be set from any thread; the value only arrives on the main
     * thread later.
     */
    val pollingActive = MutableLiveData<Boolean>()
    var isVerificationPending by mutableStateOf(true)
    var hint by mutableStateOf<String?>(null)
    /**
     * Changed through setLoading with setValue, which needs the main thread; every caller runs on
     * the main thread or in an observeOn(mainThread) callback.
     */
    private val loadingFlag = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingFlag


    /**
     * Returns the screen to choosing a channel: option choice is enabled again, the method is
     * Idle, and both in-flight flags are cleared so requestConfirmationForContact will run again.
     */
    fun resetState() {
        optionEnabled.value = true
        _confirmationMethod.value = ConfirmationMethod.Idle
        isSending = false
        isResending = false
    }

    /**
     * copy keeps the other VerifyContactState fields and replaces only the code; update applies
     * the change atomically on the StateFlow.
     */
    fun updateCode(newCode: String) {
        formState.update {
            it.copy(code = newCode)
        }
    }

    val formState = MutableStateFlow(VerifyContactState())
    val formStateFlow: StateFlow<VerifyContactState> = formState.asStateFlow()


    /**
     * Stops any running status polling so it does not outlive the ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        subscription?.unsubscribe()
    }

    fun stopResending() {
        isResending = false
    }

    fun stopSending() {
        isSending = false
    }

    fun setLoading(isLoading: Boolean) {
        loadingFlag.value = isLoading
    }

    /**
     * The option lookup always sends the SMS type value with the profile phone; the server reply
     * decides which channels are offered.
     */
    fun loadConfirmationOptions(context: Context) {
        val selectedType = ConfirmationTypeEnum.SMS.value
        setLoading(true)
        Application.get().profileService().getProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val profile = response?.result
                // A success response without a profile goes through the same error path as a
                // failed request, so the loading indicator is cleared either way.
                if (profile != null) {
                    val defaultPhoneValue = profile.phone
                    Application.get().accountNetworkService.getConfirmationOptions(selectedType, defaultPhoneValue)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result ->
                            typeOptions = result.result.options
                            confirmationTypes = ConfirmationOptionMapper.map(result.result.options)
                            defaultPhone = defaultPhoneValue
                            phone = defaultPhoneValue
                            // Exactly one option is picked straight away, which also sends the
                            // request; with several, the UI waits in Idle; with none, the method
                            // flow keeps its current value.
                            if (confirmationTypes.size == 1) {
                                selectConfirmationOption(confirmationTypes.single(), context)
                            } else if (confirmationTypes.isNotEmpty()) {
                                _confirmationMethod.value = ConfirmationMethod.Idle
                            }
                            setLoading(false)
                        }, { error ->
                            handleError(context, error)
                            setLoading(false)
                        })
                } else {
                    handleError(context, Throwable("Profile data is null"))
                    setLoading(false)
                }
            }, {
                handleError(context, it)
                setLoading(false)
            })
    }

    /**
     * The method flow is set right after requestConfirmationForContact starts, before the server
     * answers, so the UI switches screens at once; the request's success callback then sets it
     * again from confirmationType.
     */
    fun selectConfirmationOption(option: ConfirmationTypeItem, context: Context) {
        // Option choice stays disabled until resetState sets it back to true. optionEnabledFlow
        // exposes this flag.
        optionEnabled.value = false
        confirmationType = option.type.value
        requestConfirmationForContact(context)

        _confirmationMethod.value = when (option.type) {
            ConfirmationTypeEnum.FLASH_CALL_THEN_SMS ->
                ConfirmationMethod.FlashCallMethod

            ConfirmationTypeEnum.TELEGRAM ->
                ConfirmationMethod.TelegramMethod

            ConfirmationTypeEnum.SMS       ->
                ConfirmationMethod.SmsMethod

            else                                -> null
        }
    }

    /**
     * Marks isRequestSent first; sendAddContact checks this flag and skips its selection-flag and
     * method updates while it is true.
     */
    fun requestPhoneConfirmation(context: Context) {
        isRequestSent = true
        Application.get().profileService().getProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val profileResponse = response.result
                // Only the first PHONE contact of the profile is used; if there is none, contact
                // becomes null and AddContactDto is built with null.
                val contact = profileResponse.contacts.firstOrNull { it.contactType == ContactDto.ContactType.PHONE }
                this.contact = contact

                // The last argument is the captcha key, null here; sendAddContact fills it after a
                // captcha is solved.
                val addContactDto = AddContactDto(contact, ConfirmationTypeEnum.fromValue(confirmationType), language, null)
                Application.get().accountNetworkService.addContact(addContactDto)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ phoneResponse ->
                        confirmationRequest = phoneResponse.result.toConfirmationRequest()
                        confirmationStatus = confirmationRequest?.confirmationStatus
                    }, { error ->
                        handleError(context, error)
                        setLoading(false)
                    })
            }, {
                setLoading(false)
                ErrorHandler.showError(it, context)
            })
    }

    fun requestConfirmationForContact(context: Context) {
        // Re-entry guard: a second call while a send or resend is in progress returns without a
        // request. Only the success path clears isSending, through updateSelectionFlags;
        // isResending stays true until stopResending or resetState.
        if (isResending || isSending) return
        isResending = true
        isSending = true

        Application.get().profileService().getProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val profileResponse = response.result
                // The chosen contact is stored on the ViewModel because handleError,
                // sendAddContact, sendSms and verifyCode all read it later.
                val contact = profileResponse.contacts.firstOrNull { it.contactType == ContactDto.ContactType.PHONE }
                this.contact = contact

                val addContactDto = AddContactDto(
                    contact,
                    ConfirmationTypeEnum.fromValue(confirmationType),
                    language,
                    null
                )
                Application.get().accountNetworkService.addContact(addContactDto)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ phoneResponse ->
                        confirmationRequest = phoneResponse.result.toConfirmationRequest()
                        confirmationStatus = confirmationRequest?.confirmationStatus
                        updateSelectionFlags()

                        // confirmationType is read when the response arrives, not when the request
                        // was sent, so a type changed in between decides the screen shown.
                        _confirmationMethod.value = when (ConfirmationTypeEnum.fromValue(confirmationType)) {
                            ConfirmationTypeEnum.TELEGRAM ->
                                ConfirmationMethod.TelegramMethod

                            ConfirmationTypeEnum.FLASH_CALL_THEN_SMS ->
                                ConfirmationMethod.FlashCallMethod

                            ConfirmationTypeEnum.SMS       ->
                                ConfirmationMethod.SmsMethod

                            else                                ->
                                null
                        }
                    }, { error ->
                        handleError(context, error)
                        setLoading(false)
                    })
            }, {
                setLoading(false)
                ErrorHandler.showError(it, context)
            })
    }

    /**
     * Only the flag for the current type is set; the others are not reset, so after Telegram and
     * then SMS both isTelegramSelected and isSmsSelected are true. Any known type ends the first
     * attempt, and stopSending always runs, even for an unknown type.
     */
    fun updateSelectionFlags() {
        when (confirmationType) {
            ConfirmationTypeEnum.TELEGRAM.value -> {
                isTelegramSelected = true
                isFirstAttempt = false
            }

            ConfirmationTypeEnum.FLASH_CALL_THEN_SMS.value -> {
                isFlashCallSelected = true
                isFirstAttempt = false
            }

            ConfirmationTypeEnum.SMS.value -> {
                isSmsSelected = true
                isFirstAttempt = false
            }
        }
        stopSending()
    }

    private fun handleError(context: Context, error: Throwable) {
        // A captcha is shown only when a contact is known and the stored type maps to an enum
        // value; otherwise the error is dropped without a message. The context must be a
        // FragmentActivity for the cast to succeed.
        if (error is PosErrorContainer && error.isCaptchaRequired()) {
            if (contact != null && ConfirmationTypeEnum.fromValue(confirmationType) != null) {
                CaptchaVerifier.show(
                    context as androidx.fragment.app.FragmentActivity,
                    contact!!,
                    confirmationType,
                    phone,
                    { captchaKey -> sendAddContact(context, captchaKey) },
                    language
                )
            }
        } else if (error is PosErrorContainer && error.hasError(PosErrorCode.PROFILE_WRONG_VERIFICATION_CODE) || error is PosErrorContainer && error.hasError(
                PosErrorCode.LOGIN_FAILED
            )
        ) {
            val errorMessage = context.getString(R.string.wrong_verification_code_title)
            formState.update {
                it.copy(errorMessage = errorMessage)
            }
        } else if (error is PosErrorContainer && error.hasError(PosErrorCode.EXTERNAL_ACCOUNT_TOO_MANY_ATTEMPTS_FOR_PHONE) || error is PosErrorContainer && error.hasError(
                PosErrorCode.EXTERNAL_ACCOUNT_TOO_MANY_ATTEMPTS_IP
            ) || error is PosErrorContainer && error.hasError(
                PosErrorCode.PROFILE_CONFIRMATION_MAX_SEND_LIMIT_EXCEED
            )
        ) {
            ErrorHandler.showError(error, context)
        } else {
            ErrorHandler.showError(error, context)
        }
    }

    /**
     * The code here is the captcha key from CaptchaVerifier, sent as the fourth AddContactDto
     * argument. isForceSms replaces the stored channel with SMS. contact must be non-null;
     * handleError checks that before showing the captcha.
     */
    private fun sendAddContact(context: Context, code: String) {
        val addContactDto = AddContactDto(
            contact!!,
            if (!isForceSms) ConfirmationTypeEnum.fromValue(confirmationType) else ConfirmationTypeEnum.SMS,
            language, code
        )

        Application.get().accountNetworkService.addContact(addContactDto)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                confirmationRequest = response.result.toConfirmationRequest()
                confirmationStatus = confirmationRequest?.confirmationStatus
                // When the resend follows requestPhoneConfirmation, isRequestSent is true and the
                // flags and method flow are left unchanged.
                if (!isRequestSent) {
                    updateSelectionFlags()
                    updateConfirmationMethod()
                }
            }, { error ->
                handleError(context, error)
            })
    }

    /**
     * Turns the wire DTO into the model, converting the raw status with
     * ConfirmationStatus.fromValue; a null code becomes an empty string so the model's code is
     * never null.
     */
    fun ConfirmationRequestDto.toConfirmationRequest(): ConfirmationRequest {
        return ConfirmationRequest(
            this.confirmationId,
            ConfirmationStatus.fromValue(this.confirmationStatus),
            this.timeToNextConfirmationMs,
            this.isAvailableToCheckoutIfRequestConfirmed
        ).also {
            // The Telegram screen opens the link and shows the code.
            it.link = this.link
            it.code = this.code ?: ""
        }
    }

    // Polls the request status until it is confirmed or the attempt limit is reached
    fun startConfirmationPolling(confirmationRequestId: String, context: Context) {
        // attempts is captured by the lambdas below and counts both negative answers and
        // unreadable results.
        var attempts = 0
        var pollDelay = 2000L
        // The interval emits every 2000 ms, so the first status check happens two seconds after
        // the call. takeWhile stops the chain once 300 ticks have failed to confirm, about 600
        // seconds at this rate. Because the first tick comes after the assignment, the field
        // already holds this subscription when the callbacks unsubscribe it.
        subscription = Observable.interval(2000L, TimeUnit.MILLISECONDS)
            .takeWhile { attempts < 300 }
            .flatMapSingle {
                Application.get().accountNetworkService
                    .checkConfirmationRequestWithoutCode(confirmationRequestId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .subscribe({ response ->
                val result = response.result as? ValueWrapperDto<*>
                if (result != null) {
                    // Only a wrapped value equal to true counts as confirmed; false, null or a
                    // non-Boolean value counts as another attempt.
                    if (result.value == true) {
                        confirmationStatus = ConfirmationStatus.CONFIRMED
                        pollingActive.postValue(false)
                        subscription?.unsubscribe()
                    } else {
                        attempts++
                        pollDelay = when (attempts) {
                            in 0..29 -> 2000L
                            in 30..49 -> 3000L
                            in 50..99 -> 5000L
                            else -> 10000L
                        }
                    }
                } else {
                    Logger.d("test", "Result is not ValueWrapperDto: ${response.result}")
                    attempts++
                }
            }, { error ->
                handleError(context, error)
                pollingActive.postValue(false)
                subscription?.unsubscribe()
            })

        // Posted after the subscription is set up; with postValue, a confirmation posting false
        // could in principle be delivered in either order relative to this true.
        pollingActive.postValue(true)
    }

    /**
     * Sends an SMS request for the stored contact with no captcha key; a success is ignored and
     * only errors are handled.
     */
    fun sendSms(phoneNumber: String, context: Context) {
        viewModelScope.launch {
            accountNetworkService
                .addContact(AddContactDto(contact, ConfirmationTypeEnum.SMS, language, null))
                .subscribe({ }, { error -> handleError(context, error) })
        }
    }

    /**
     * With no stored contact the callback gets false at once and the loading flag is not touched.
     * Otherwise the stored contact's value and type are sent with the code, and the callback gets
     * true or false after the server answers; on failure handleError runs first, so a wrong code
     * also fills formState.errorMessage.
     */
    fun verifyCode(context: Context, code: String, onResult: (Boolean) -> Unit) {
        val currentContact = contact
        if (currentContact == null) {
            onResult(false)
            return
        }
        setLoading(true)
        Application.get().profileService()
            .confirmContact(currentContact.contactValue, code, currentContact.contactType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult(true)
                setLoading(false)
            }, { error ->
                handleError(context, error)
                onResult(false)
                setLoading(false)
            })
    }
}
