package com.mirotra.customer.core.auth.models

/**
 * A confirmation request sent to the user. Built either from the login fields (id, method,
 * destination, code length) or from the contact fields (id, status, time to the next request,
 * checkout allowed once confirmed); confirmationId and confirmationStatus are id and method.
 */
class ConfirmationRequest(
    val id: String?,
    val method: ConfirmationStatus?,
    val destination: String? = null,
    val codeLength: Int = 0,
    val timeToNextConfirmationMs: Long = 0L,
    val isAvailableToCheckoutIfRequestConfirmed: Boolean = false,
) {
    constructor(
        confirmationId: String?,
        confirmationStatus: ConfirmationStatus?,
        timeToNextConfirmationMs: Long,
        isAvailableToCheckoutIfRequestConfirmed: Boolean
    ) : this(confirmationId, confirmationStatus, null, 0, timeToNextConfirmationMs, isAvailableToCheckoutIfRequestConfirmed)

    val confirmationId: String? get() = id
    val confirmationStatus: ConfirmationStatus? get() = method

    /** Link (or message) to open for a Telegram confirmation. */
    var link: String? = null

    /** Code the user sends in a Telegram confirmation. */
    var code: String = ""

    /** Text shown for a Telegram confirmation: its link, else where the request went. */
    fun message(): String? = link ?: destination

    /** Milliseconds until the request may be sent again. */
    fun timeout(): Long = timeToNextConfirmationMs
}
