/*
 * Looks each view of the layout up once by id in the private constructor, which bind calls.
 * Several field names differ from their ids, so the fields are final and hold the views found at
 * bind time.
 */
package com.mirotra.customer.core.auth.databinding.recovery;

import android.view.View;
import android.widget.EditText;

import androidx.compose.ui.platform.ComposeView;

import com.google.android.material.textfield.TextInputLayout;
import com.mirotra.customer.core.common.views.CountryCodePicker;
import com.yumasoft.ypos.sushismile.customer.R;

/**
 * Views of layout auth_f_reset_password as PasswordRecoveryFragment names them (codeInput is the
 * code's TextInputLayout here), plus the compose area.
 */
public final class ResetPasswordBinding {

    public final View root;
    public final CountryCodePicker countryCallingCode;
    public final EditText phoneEditText;
    public final TextInputLayout phoneAutoComplete;
    public final EditText codeValue;
    public final TextInputLayout codeInput;
    public final EditText passwordValue;
    public final TextInputLayout passwordLayout;
    public final EditText confirmPasswordValue;
    public final TextInputLayout confirmPasswordLayout;
    public final ComposeView composeView;

    /**
     * findViewById searches only the tree under root. An id missing from the layout leaves its
     * field null and does not throw.
     */
    private ResetPasswordBinding(View root) {
        this.root = root;
        countryCallingCode = root.findViewById(R.id.countryCodePicker);
        phoneEditText = root.findViewById(R.id.phoneInput);
        // The phone's TextInputLayout, id phoneInputLayout, is stored as phoneAutoComplete.
        // PasswordRecoveryFragment sets the phone errors on it.
        phoneAutoComplete = root.findViewById(R.id.phoneInputLayout);
        // The EditText with id codeInput goes into codeValue, and its layout goes into the
        // codeInput field.
        codeValue = root.findViewById(R.id.codeInput);
        codeInput = root.findViewById(R.id.codeInputLayout);
        passwordValue = root.findViewById(R.id.passwordInput);
        passwordLayout = root.findViewById(R.id.passwordInputLayout);
        confirmPasswordValue = root.findViewById(R.id.confirmPasswordInput);
        confirmPasswordLayout = root.findViewById(R.id.confirmPasswordInputLayout);
        // PasswordRecoveryFragment reads this with a safe call, so a null here skips the compose
        // content instead of failing.
        composeView = root.findViewById(R.id.composeView);
    }

    public static ResetPasswordBinding bind(View view) {
        return new ResetPasswordBinding(view);
    }
}
