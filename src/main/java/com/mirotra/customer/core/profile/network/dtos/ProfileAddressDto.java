/*
 * Gson model of a saved address, with each field mapped to the JSON key in its annotation.
 * ProfileDto.getAddresses wraps each instance in a ProfileAddress.
 */
package com.mirotra.customer.core.profile.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * A saved delivery address of the profile, as the server sends it.
 */
public class ProfileAddressDto {

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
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
    /**
     * Boxed Double, so a coordinate missing from the JSON stays null instead of becoming 0.0.
     */
    @SerializedName("latitude")
    public Double latitude;
    @SerializedName("longitude")
    public Double longitude;
}
