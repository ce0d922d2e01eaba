/*
 * Maps the integer codes in a server reply's errors list to named cases. Any code not listed here
 * falls back to UNKNOWN.
 */
package com.mirotra.customer.core.common.network.errors;

/**
 * Error codes the server puts into a reply's "errors" list.
 */
public enum PosErrorCode {
    UNKNOWN(0),
    USER_NOT_LOGGED_IN(1),
    INVALID_REFRESH_TOKEN(2),
    LOGIN_FAILED(3),
    PROFILE_WRONG_VERIFICATION_CODE(4),
    EXTERNAL_ACCOUNT_TOO_MANY_ATTEMPTS_FOR_PHONE(5),
    EXTERNAL_ACCOUNT_TOO_MANY_ATTEMPTS_IP(6),
    PROFILE_CONFIRMATION_MAX_SEND_LIMIT_EXCEED(7),
    CAPTCHA_REQUIRED(8),
    CONTACT_NOT_VERIFIED(9),
    STORE_CLOSED(10),
    INVALID_ORDER_STATUS(11);

    public final int code;

    PosErrorCode(int code) {
        this.code = code;
    }

    /**
     * Scans values() in declaration order and never returns null. For example, fromCode(10) gives
     * STORE_CLOSED, while fromCode(42) or a negative code gives UNKNOWN.
     */
    public static PosErrorCode fromCode(int code) {
        for (PosErrorCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
