package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Asks for a tenant's delivery zones at a time, for one of the customer's addresses (optional).
 */
public class TenantDeliveryZonesRequestDto {
    @SerializedName("tenantId")
    public final String tenantId;
    @SerializedName("deliveryTime")
    public final Date deliveryTime;
    @SerializedName("profileAddressId")
    public final String profileAddressId;

    public TenantDeliveryZonesRequestDto(String tenantId, Date deliveryTime, String profileAddressId) {
        this.tenantId = tenantId;
        this.deliveryTime = deliveryTime;
        this.profileAddressId = profileAddressId;
    }
}
