/*
 * Gson target for a tenant; bitSettings is a bit mask read by the two uses methods.
 */
package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * The company a store belongs to.
 */
public class TenantLessDto {
    /**
     * Example: bitSettings 3 sets both bits, so both methods return true; 2 makes only
     * usesTenantAddresses true.
     */
    public static final int BIT_TENANT_ZONES = 1;
    public static final int BIT_TENANT_ADDRESSES = 2;

    @SerializedName("tenantId")
    public String tenantId;
    @SerializedName("name")
    public String name;
    @SerializedName("bitSettings")
    public int bitSettings;
    @SerializedName("currency")
    public String currency;

    public boolean usesTenantZones() {
        return (bitSettings & BIT_TENANT_ZONES) != 0;
    }

    public boolean usesTenantAddresses() {
        return (bitSettings & BIT_TENANT_ADDRESSES) != 0;
    }
}
