/*
 * Request body for confirming a contact. Gson writes the three fields under the names in their
 * annotations, and ProfileNetworkService.confirmContact builds it from its arguments.
 */
package com.mirotra.customer.core.profile.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * Confirms a contact with the code the user received.
 */
public class ConfirmContactDto {

    @SerializedName("contactValue")
    public String contactValue;
    @SerializedName("code")
    public String code;
    @SerializedName("contactType")
    public ContactDto.ContactType contactType;

    public ConfirmContactDto(String contactValue, String code, ContactDto.ContactType contactType) {
        this.contactValue = contactValue;
        this.code = code;
        this.contactType = contactType;
    }
}
