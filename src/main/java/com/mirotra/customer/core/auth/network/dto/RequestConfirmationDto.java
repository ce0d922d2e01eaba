package com.mirotra.customer.core.auth.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a confirmation request for a phone. The request id is made by the client and reused
 * on resend.
 */
public class RequestConfirmationDto {

    @SerializedName("phone")
    public String phone;
    @SerializedName("code")
    public String code;
    @SerializedName("confirmationType")
    public ConfirmationTypeEnum confirmationType;
    @SerializedName("requestId")
    public String requestId;
    @SerializedName("language")
    public String language;
    @SerializedName("captchaToken")
    public String captchaToken;

    public RequestConfirmationDto(String phone, String code, ConfirmationTypeEnum confirmationType, String requestId, String language, String captchaToken) {
        this.phone = phone;
        this.code = code;
        this.confirmationType = confirmationType;
        this.requestId = requestId;
        this.language = language;
        this.captchaToken = captchaToken;
    }
}
