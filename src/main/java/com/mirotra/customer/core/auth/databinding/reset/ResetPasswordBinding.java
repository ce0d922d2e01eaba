/*
 * Looks each view of the layout up once by id in the private constructor, which bind calls. Every
 * field keeps its id's name, and this binding has no compose view.
 */
package com.mirotra.customer.core.auth.databinding.reset;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.mirotra.customer.core.common.views.CountryCodePicker;
import com.mirotra.customer.core.common.views.PhoneInputEditText;
import com.yumasoft.ypos.sushismile.customer.R;

/**
 * Views of layout auth_f_reset_password as ResetPasswordFragment names them.
 */
public final class ResetPasswordBinding {

    public final View root;
    public final CountryCodePicker countryCodePicker;
    /**
     * The view with id phoneInput is cast to PhoneInputEditText on assignment. Any other EditText
     * there makes bind throw ClassCastException.
     */
    public final PhoneInputEditText phoneInput;
    public final TextInputLayout phoneInputLayout;
    /**
     * The same id codeInput that this field reads is the EditText, not its layout.
     */
    public final EditText codeInput;
    public final TextInputLayout codeInputLayout;
    public final EditText passwordInput;
    public final TextInputLayout passwordInputLayout;
    public final EditText confirmPasswordInput;
    public final TextInputLayout confirmPasswordInputLayout;

    private ResetPasswordBinding(View root) {
        this.root = root;
        countryCodePicker = root.findViewById(R.id.countryCodePicker);
        phoneInput = root.findViewById(R.id.phoneInput);
        phoneInputLayout = root.findViewById(R.id.phoneInputLayout);
        codeInput = root.findViewById(R.id.codeInput);
        codeInputLayout = root.findViewById(R.id.codeInputLayout);
        passwordInput = root.findViewById(R.id.passwordInput);
        passwordInputLayout = root.findViewById(R.id.passwordInputLayout);
        confirmPasswordInput = root.findViewById(R.id.confirmPasswordInput);
        confirmPasswordInputLayout = root.findViewById(R.id.confirmPasswordInputLayout);
    }

    public static ResetPasswordBinding bind(View view) {
        return new ResetPasswordBinding(view);
    }
}
