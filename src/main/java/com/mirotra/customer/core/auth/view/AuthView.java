package com.mirotra.customer.core.auth.view;

import android.content.Context;
import android.view.View;

import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem;
import com.mirotra.customer.core.auth.network.dto.CustomerInfoDto;
import com.mirotra.customer.core.legal.models.LegalDocType;

import java.util.List;

/**
 * What the sign-in screens and the presenter ask of the host activity. The defaults map the
 * short names used by some screens onto the main members.
 */
public interface AuthView {

    Context getHostContext();

    void showLoading();

    void hideLoading();

    void showError(Throwable error);

    void showLegal(LegalDocType type);

    void onDismissed(boolean isSuccess);

    void showVerificationOptions(boolean isEmailAvailable);

    void showCodeEntry(String address);

    void showCustomerInfo(CustomerInfoDto customerInfoDto);

    void showRecoveryScreen(String phoneNumber);

    void setDimBackground(boolean dim);

    void showConfirmationTypes(boolean wasEmail, boolean wasPhone, List<ConfirmationTypeItem> confirmationTypes);

    void finishWithSuccess();

    void onContactVerificationRequested(boolean wasEmail, boolean wasPhone, List<ConfirmationTypeItem> types, boolean isNewEmail);

    void hideBottomButton();

    void setBottomButton(String text, View.OnClickListener listener);

    default void setActionButton(String text, View.OnClickListener listener) {
        setBottomButton(text, listener);
    }

    /** The sign-in screens have no back button of their own; system back is used. */
    default void setBackButtonVisible(boolean visible) {
    }

    /** Errors are shown in dialogs that close themselves, so there is nothing to reset. */
    default void resetErrors() {
    }

    default void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    default void hideProgress() {
        hideLoading();
    }

    default void onLoginFinished(boolean viaAuthScreen) {
        finishWithSuccess();
    }
}
