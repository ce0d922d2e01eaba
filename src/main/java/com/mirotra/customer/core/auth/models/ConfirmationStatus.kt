package com.mirotra.customer.core.auth.models

/**
 * The server's method/status code of a confirmation request: how the confirmation is awaited.
 * The numbers follow ConfirmationTypeEnum, CONFIRMED marks a finished request.
 */
enum class ConfirmationStatus(val value: Int) {
    EMAIL(1),
    SMS(2),
    TELEGRAM(3),
    FLASH_CALL(4),
    CONFIRMED(10);

    companion object {
        /** Returns null for null or an unknown code. */
        @JvmStatic
        fun fromValue(value: Int?): ConfirmationStatus? = values().firstOrNull { it.value == value }
    }
}
