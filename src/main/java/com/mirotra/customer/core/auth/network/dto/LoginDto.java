package com.mirotra.customer.core.auth.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a login: with the confirmation code (code) or with a password. verificationCode is
 * sent as given by the caller.
 */
public class LoginDto {

    @SerializedName("phone")
    public String phone;
    @SerializedName("code")
    public String code;
    @SerializedName("verificationCode")
    public String verificationCode;
    @SerializedName("password")
    public String password;

    public static LoginDto withCode(String phone, String code, String verificationCode) {
        LoginDto dto = new LoginDto();
        dto.phone = phone;
        dto.code = code;
        dto.verificationCode = verificationCode;
        return dto;
    }

    public static LoginDto withPassword(String phone, String password) {
        LoginDto dto = new LoginDto();
        dto.phone = phone;
        dto.password = password;
        return dto;
    }
}
