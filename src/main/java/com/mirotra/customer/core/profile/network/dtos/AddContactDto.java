package com.mirotra.customer.core.profile.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeEnum;

/**
 * Request to add a contact and send it a confirmation (by the given method). The captcha token is
 * set when the server asked for a captcha.
 */
public class AddContactDto {

    @SerializedName("contact")
    public ContactDto contact;
    @SerializedName("confirmationType")
    public ConfirmationTypeEnum confirmationType;
    @SerializedName("language")
    public String language;
    @SerializedName("captchaToken")
    public String captchaToken;

    public AddContactDto(ContactDto contact, ConfirmationTypeEnum confirmationType, String language, String captchaToken) {
        this.contact = contact;
        this.confirmationType = confirmationType;
        this.language = language;
        this.captchaToken = captchaToken;
    }
}
