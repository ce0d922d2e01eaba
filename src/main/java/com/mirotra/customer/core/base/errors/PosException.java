package com.mirotra.customer.core.base.errors;

import androidx.annotation.StringRes;

import com.mirotra.customer.core.common.network.errors.PosErrorCode;

/**
 * An app error shown to the user: either a server error code, or a title and details text.
 */
public class PosException extends RuntimeException {
    private PosErrorCode errorCode;
    private int titleRes;
    private int detailsRes;

    public PosException(PosErrorCode errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public PosException(@StringRes int titleRes, @StringRes int detailsRes) {
        this.titleRes = titleRes;
        this.detailsRes = detailsRes;
    }

    public PosErrorCode getErrorCode() {
        return errorCode;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDetailsRes() {
        return detailsRes;
    }
}
