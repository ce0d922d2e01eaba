package com.mirotra.customer.core.profile.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * One contact of the profile (phone or email). Sent and received as is.
 */
public class ContactDto {

    @SerializedName("contactType")
    public ContactType contactType;
    @SerializedName("contactValue")
    public String contactValue;
    @SerializedName("loginUse")
    public boolean loginUse;
    @SerializedName("isConfirmed")
    public boolean isConfirmed;
    @SerializedName("captchaResponse")
    public String captchaResponse;

    public enum ContactType {
        @SerializedName("PHONE") PHONE,
        @SerializedName("EMAIL") EMAIL
    }
}
