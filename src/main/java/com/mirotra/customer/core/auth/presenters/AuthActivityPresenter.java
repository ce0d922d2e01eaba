package com.mirotra.customer.core.auth.presenters;

import android.app.Activity;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.models.AuthInfo;
import com.mirotra.customer.core.auth.models.ConfirmationOptionMapper;
import com.mirotra.customer.core.auth.network.AccountNetworkService;
import com.mirotra.customer.core.auth.network.AuthService;
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem;
import com.mirotra.customer.core.auth.network.dto.CustomerInfoDto;
import com.mirotra.customer.core.auth.network.dto.TokenDto;
import com.mirotra.customer.core.auth.view.AuthView;
import com.mirotra.customer.core.legal.models.LegalDocType;

import java.util.List;

/**
 * Drives the sign-in steps: looks the customer up by phone, then either asks for the password
 * (known customer with a password) or for a confirmation code; logs in with a password or after
 * a password reset. Server calls deliver on the main thread.
 */
public class AuthActivityPresenter {

    private final AuthView view;
    private final AccountNetworkService accountService;
    private final AuthService authService;

    private String phone;
    private CustomerInfoDto customerInfo;

    public AuthActivityPresenter(AuthView view, AccountNetworkService accountService, AuthService authService) {
        this.view = view;
        this.accountService = accountService;
        this.authService = authService;
    }

    public String getPhone() {
        return phone;
    }

    public CustomerInfoDto getCustomerInfo() {
        return customerInfo;
    }

    /**
     * phone is in E.164 form.
     */
    public void onPhoneEntered(String phone) {
        this.phone = phone;
        view.showLoading();
        accountService.getCustomerInfo(phone)
                .subscribe(response -> onCustomerInfoLoaded(response.result), this::onError);
    }

    private void onCustomerInfoLoaded(CustomerInfoDto info) {
        view.hideLoading();
        customerInfo = info != null ? info : new CustomerInfoDto();
        if (customerInfo.hasPassword) {
            view.showCustomerInfo(customerInfo);
        } else {
            chooseConfirmation();
        }
    }

    /**
     * Several methods offered: the method picker; otherwise the code options (SMS, or email when
     * the customer has one).
     */
    public void chooseConfirmation() {
        List<ConfirmationTypeItem> types = ConfirmationOptionMapper.map(customerInfo != null ? customerInfo.confirmationTypes : null);
        if (types.size() > 1) {
            view.showConfirmationTypes(false, true, types);
        } else {
            view.showVerificationOptions(customerInfo != null && customerInfo.isEmailAvailable);
        }
    }

    public void loginWithPassword(String password) {
        view.showLoading();
        authService.loginWithPassword(phone, password)
                .subscribe(response -> onLoggedIn(response.result), this::onError);
    }

    public void forgotPassword() {
        view.showRecoveryScreen(phone);
    }

    public void showLegal(LegalDocType type) {
        view.showLegal(type);
    }

    /**
     * Returns at once; the result arrives through the view (finished login or an error).
     */
    public void resetPassword(Activity activity, String phoneE164, String code, String newPassword, String captchaToken) {
        authService.resetPassword(phoneE164, code, newPassword, captchaToken)
                .subscribe(response -> {
                    phone = phoneE164;
                    onLoggedIn(response.result);
                }, this::onError);
    }

    private void onLoggedIn(TokenDto tokens) {
        PosAccount.saveAccount(new PosAccount(phone), new AuthInfo(tokens), view.getHostContext());
        view.hideLoading();
        view.onLoginFinished(true);
    }

    private void onError(Throwable error) {
        view.hideLoading();
        view.showError(error);
    }
}
