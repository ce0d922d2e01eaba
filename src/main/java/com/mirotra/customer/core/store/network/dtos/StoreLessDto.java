/*
 * Gson target for a store as lists show it.
 */
package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.misc.PosLocation;

/**
 * A store as lists show it: id, name and address.
 */
public class StoreLessDto {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("address")
    public AddressDto address;

    public PosLocation getLocation() {
        // Exactly 0,0 counts as no coordinates, since the primitive doubles read 0 when the server
        // leaves them out; otherwise each call makes a new PosLocation.
        if (address == null || (address.latitude == 0 && address.longitude == 0)) {
            return null;
        }
        return new PosLocation(address.latitude, address.longitude);
    }
}
