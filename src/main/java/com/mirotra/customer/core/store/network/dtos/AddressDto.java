/*
 * Gson fills these fields from the address JSON by their serialized names. The coordinates are
 * primitives, so a missing one reads as 0, which StoreLessDto.getLocation treats as no location.
 */
package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * A postal address with its coordinates.
 */
public class AddressDto {
    @SerializedName("id")
    public String id;
    @SerializedName("countryCode")
    public String countryCode;
    @SerializedName("city")
    public String city;
    @SerializedName("street")
    public String street;
    @SerializedName("house")
    public String house;
    @SerializedName("apartment")
    public String apartment;
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
}
