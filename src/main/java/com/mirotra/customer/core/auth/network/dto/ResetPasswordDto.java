package com.mirotra.customer.core.auth.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a password reset: the phone (E.164), the code sent to it and the new password.
 */
public class ResetPasswordDto {

    @SerializedName("phone")
    public String phone;
    @SerializedName("code")
    public String code;
    @SerializedName("password")
    public String password;
    @SerializedName("captchaToken")
    public String captchaToken;

    public ResetPasswordDto(String phone, String code, String password, String captchaToken) {
        this.phone = phone;
        this.code = code;
        this.password = password;
        this.captchaToken = captchaToken;
    }
}
