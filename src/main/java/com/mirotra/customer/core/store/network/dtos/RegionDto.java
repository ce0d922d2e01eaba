/*
 * Gson target for a region: its id and shown name.
 */
package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;

public class RegionDto {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
}
