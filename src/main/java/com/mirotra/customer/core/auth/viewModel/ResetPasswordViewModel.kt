package com.mirotra.customer.core.auth.viewModel

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirotra.customer.core.auth.external.hcaptcha.CaptchaVerifier
import com.mirotra.customer.core.auth.models.ConfirmationOptionMapper
import com.mirotra.customer.core.auth.models.ConfirmationRequest
import com.mirotra.customer.core.auth.models.ConfirmationStatus
import com.mirotra.customer.core.auth.network.dto.ConfirmationRequestDto
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeEnum
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem
import com.mirotra.customer.core.auth.network.dto.ValueWrapperDto
import com.mirotra.customer.core.auth.view.AuthView
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.common.network.ErrorHandler
import com.mirotra.customer.core.common.network.errors.PosErrorContainer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rx.Observable
import rx.Subscription
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * State of the password recovery screen: the confirmation methods offered for the phone, the
 * request sent with the chosen one, the resend countdown and, for Telegram and flash call, whether
 * the server saw the confirmation. Compose reads the snapshot state below.
 */
class ResetPasswordViewModel(private val authView: AuthView) : ViewModel() {
    private val accountService = Application.getInstance().getAccountNetworkService()

    private val confirmOptions = mutableStateOf<List<ConfirmationTypeItem>>(emptyList())
    private val loading = MutableLiveData(false)
    private val request = mutableStateOf<ConfirmationRequest?>(null)
    // None chosen (0) until the user or the single offered option picks one.
    private val selectedType = mutableStateOf(0)
    private val selectorVisible = mutableStateOf(true)
    private val telegramEnabled = mutableStateOf(true)
    private val smsEnabled = mutableStateOf(true)
    private val flashCallEnabled = mutableStateOf(true)
    private val resending = mutableStateOf(false)
    private val secondsToResend = mutableStateOf(0)
    private val confirmed = mutableStateOf(false)

    private var phone = ""
    // Plain flag: it is read and set during composition, so it must not trigger recomposition.
    private var requestSent = false
    private var requestId: UUID = UUID.randomUUID()
    private var countdownJob: Job? = null
    private var pollingJob: Subscription? = null

    fun setPhoneNumber(context: Context, phone: String) {
        this.phone = phone
        loading.value = true
        accountService.getConfirmationOptions(ConfirmationTypeEnum.SMS.value, phone)
            .subscribe({ response ->
                confirmOptions.value = ConfirmationOptionMapper.map(response.result?.options)
                loading.value = false
                authView.hideLoading()
            }, { e ->
                loading.value = false
                authView.hideLoading()
                ErrorHandler.showError(e, context)
            })
    }

    fun getConfirmOptions(): List<ConfirmationTypeItem> = confirmOptions.value

    fun isLoading(): LiveData<Boolean> = loading

    fun isRequestSent(): Boolean = requestSent

    /**
     * Sends a new confirmation request for the phone with the given type. May be called from
     * composition, so LiveData is only posted here.
     */
    fun sendConfirmation(phone: String, type: Int, context: Context) {
        requestSent = true
        this.phone = phone
        selectedType.value = type
        requestId = UUID.randomUUID()
        loading.postValue(true)
        val method = ConfirmationTypeEnum.fromValue(type)
        accountService.requestConfirmation(phone, "", method, requestId, Locale.getDefault().language)
            .subscribe({ response ->
                onRequestCreated(response.result)
                loading.value = false
            }, { e ->
                loading.value = false
                handleError(context, e, method)
            })
    }

    private fun handleError(context: Context, e: Throwable, method: ConfirmationTypeEnum?) {
        if (e is PosErrorContainer && e.isCaptchaRequired() && method != null && context is FragmentActivity) {
            CaptchaVerifier.showForConfirmation(context, null, phone, "", method, requestId, Locale.getDefault().language) { dto ->
                onRequestCreated(dto)
            }
        } else {
            ErrorHandler.showError(e, context)
        }
    }

    private fun onRequestCreated(dto: ConfirmationRequestDto) {
        confirmed.value = false
        request.value = ConfirmationRequest(
            dto.id,
            ConfirmationStatus.fromValue(dto.method),
            dto.destination,
            dto.codeLength,
            dto.timeToNextConfirmationMs,
            dto.isAvailableToCheckoutIfRequestConfirmed
        ).apply {
            link = dto.link
            code = dto.code ?: ""
        }
    }

    fun confirmationRequest(): ConfirmationRequest? = request.value

    fun isTelegramAvailable(): Boolean = telegramEnabled.value && selectedType.value == ConfirmationTypeEnum.TELEGRAM.value

    fun isSmsAvailable(): Boolean = smsEnabled.value && selectedType.value == ConfirmationTypeEnum.SMS.value

    fun isFlashCallEnabled(): Boolean = flashCallEnabled.value && selectedType.value == ConfirmationTypeEnum.FLASH_CALL_THEN_SMS.value

    /** Hidden once a method is chosen, shown again when the user resends by another method. */
    fun isSelectorVisible(): Boolean = selectorVisible.value && request.value == null

    fun selectConfirmation(type: Int) {
        selectedType.value = type
    }

    fun sendSelectedConfirmation(context: Context) {
        selectorVisible.value = false
        resending.value = false
        telegramEnabled.value = true
        smsEnabled.value = true
        flashCallEnabled.value = true
        sendConfirmation(phone, selectedType.value, context)
    }

    fun setFlashCallEnabled(enabled: Boolean) {
        flashCallEnabled.value = enabled
    }

    fun setTelegramEnabled(enabled: Boolean) {
        telegramEnabled.value = enabled
    }

    fun setSmsEnabled(enabled: Boolean) {
        smsEnabled.value = enabled
    }

    /** Resending by another method: the method selector comes back. */
    fun setResending(value: Boolean) {
        resending.value = value
        if (value) {
            pollingJob?.unsubscribe()
            request.value = null
            requestSent = false
            selectorVisible.value = true
        }
    }

    fun isResending(): Boolean = resending.value

    fun getSecondsToResend(): Int = secondsToResend.value

    /** True once the server saw a Telegram or flash-call confirmation. */
    fun isConfirmed(): Boolean = confirmed.value

    fun getPhoneNumber(): String = phone

    /** Sends the current method's request again once the countdown is over. */
    fun resend(context: Context) {
        if (secondsToResend.value == 0) {
            sendConfirmation(phone, selectedType.value, context)
        }
    }

    /**
     * Starts the resend countdown for the new request and, for Telegram and flash call, polls the
     * request until it is confirmed (every 2 s, at most 300 times).
     */
    fun onConfirmationRequested() {
        val current = request.value ?: return
        countdownJob?.cancel()
        val timeout = if (current.timeout() > 0) current.timeout() else 60_000L
        countdownJob = viewModelScope.launch {
            var seconds = (timeout / 1000).toInt()
            while (seconds > 0) {
                secondsToResend.value = seconds
                delay(1000)
                seconds--
            }
            secondsToResend.value = 0
        }
        pollingJob?.unsubscribe()
        val id = current.id
        if (id != null && (selectedType.value == ConfirmationTypeEnum.TELEGRAM.value
                    || selectedType.value == ConfirmationTypeEnum.FLASH_CALL_THEN_SMS.value)) {
            pollingJob = Observable.interval(2000L, TimeUnit.MILLISECONDS)
                .take(300)
                .flatMapSingle { accountService.checkConfirmationRequestWithoutCode(id) }
                .takeUntil { (it.result as? ValueWrapperDto<*>)?.value == true }
                .subscribe({ response ->
                    if ((response.result as? ValueWrapperDto<*>)?.value == true) {
                        confirmed.value = true
                    }
                }, { e -> authView.showError(e) })
        }
    }

    override fun onCleared() {
        super.onCleared()
        pollingJob?.unsubscribe()
    }
}
