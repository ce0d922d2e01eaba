/*
 * Gson model of the profile. ProfileNetworkService both receives it and sends it back on update,
 * and ProfileStorage keeps a copy. getAddresses turns the raw address DTOs into ProfileAddress
 * models, and getContact exposes defaultContact.
 */
package com.mirotra.customer.core.profile.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.models.ProfileAddress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's profile. The email and phone live in contacts; defaultContact is the contact used for
 * login and verification.
 */
public class ProfileDto {

    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("birthDate")
    public Date birthDate;
    @SerializedName("phone")
    public String phone;
    @SerializedName("contacts")
    public List<ContactDto> contacts;
    @SerializedName("defaultContact")
    public ContactDto defaultContact;
    @SerializedName("isDeviceVerified")
    public boolean isDeviceVerified;
    @SerializedName("addresses")
    public List<ProfileAddressDto> addresses;

    /**
     * Returns defaultContact as sent, not an entry searched from the contacts list.
     */
    public ContactDto getContact() {
        return defaultContact;
    }

    /**
     * A null addresses field stays null rather than becoming an empty list, so callers can tell a
     * missing field from an empty one. A new list is built on each call, so changes to it never
     * reach the DTO.
     */
    public List<ProfileAddress> getAddresses() {
        if (addresses == null) {
            return null;
        }
        List<ProfileAddress> result = new ArrayList<>();
        for (ProfileAddressDto dto : addresses) {
            result.add(new ProfileAddress(dto));
        }
        return result;
    }
}
