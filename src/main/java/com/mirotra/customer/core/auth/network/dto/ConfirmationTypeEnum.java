package com.mirotra.customer.core.auth.network.dto;

/**
 * How a confirmation code (or confirmation) reaches the user. Sent and received by name; the
 * number is the app's own code (1 email, 2 SMS, 3 Telegram, 4 flash call then SMS).
 */
public enum ConfirmationTypeEnum {
    EMAIL(1),
    SMS(2),
    TELEGRAM(3),
    FLASH_CALL_THEN_SMS(4);

    public final int value;

    ConfirmationTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown number.
     */
    public static ConfirmationTypeEnum fromValue(int value) {
        for (ConfirmationTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
