package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * The current tenant with the customer's data there.
 */
public class TenantFullDto extends TenantLessDto {
    @SerializedName("profileAddressId")
    public String profileAddressId;

    public String getProfileAddressId() {
        return profileAddressId;
    }
}
