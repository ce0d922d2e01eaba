/*
 * Wraps a server reply's error list as an unchecked exception so it can travel through an error
 * callback. The first error's text becomes the exception message, and callers test for particular
 * codes through hasError and isCaptchaRequired.
 */
package com.mirotra.customer.core.common.network.errors;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply whose "errors" list is not empty, delivered to the caller as an error.
 */
public class PosErrorContainer extends RuntimeException {

    public static class PosError {
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;

        public PosError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private final List<PosError> errors;

    public PosErrorContainer(List<PosError> errors) {
        // An empty list gives a null message instead of failing on get(0).
        super(errors.isEmpty() ? null : errors.get(0).message);
        // Copied, so later changes to the caller's list do not change this exception's errors.
        this.errors = new ArrayList<>(errors);
    }

    public List<PosError> getErrors() {
        return errors;
    }

    /**
     * Compares raw integers, so it is true if any entry carries code.code, e.g. 8 for
     * CAPTCHA_REQUIRED, whatever the message says.
     */
    public boolean hasError(PosErrorCode code) {
        for (PosError error : errors) {
            if (error.code == code.code) {
                return true;
            }
        }
        return false;
    }

    public boolean isCaptchaRequired() {
        return hasError(PosErrorCode.CAPTCHA_REQUIRED);
    }
}
