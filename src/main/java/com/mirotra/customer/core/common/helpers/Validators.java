package com.mirotra.customer.core.common.helpers;

import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.sushismile.customer.R;

/**
 * Input checks of the sign-in forms. Each returns the error to show, or null when the value is
 * fine.
 */
public final class Validators {

    public static final int MIN_PASSWORD_LENGTH = 6;

    private Validators() {
    }

    public static String validateCode(String code) {
        if (code == null || code.trim().isEmpty()) {
            return Application.getInstance().getString(R.string.cannot_be_empty);
        }
        return null;
    }

    public static String validatePassword(String password) {
        if (password == null || password.isEmpty()) {
            return Application.getInstance().getString(R.string.cannot_be_empty);
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return Application.getInstance().getString(R.string.password_length_error, MIN_PASSWORD_LENGTH);
        }
        return null;
    }
}
