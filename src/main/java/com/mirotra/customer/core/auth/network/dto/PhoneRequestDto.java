/*
 * Gson body holding only the phone, sent by AccountNetworkService.getCustomerInfo.
 */
package com.mirotra.customer.core.auth.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the customer lookup.
 */
public class PhoneRequestDto {

    @SerializedName("phone")
    public String phone;

    public PhoneRequestDto(String phone) {
        this.phone = phone;
    }
}
