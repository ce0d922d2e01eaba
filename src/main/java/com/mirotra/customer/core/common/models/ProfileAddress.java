/*
 * Built either from a bare location or from a profile address DTO. It copies the fields, keeps
 * coordinates only when both are present, and can become an order AddressDto or be parcelled. The
 * parcel format is positional: seven strings in fixed order, a presence byte, then latitude and
 * longitude when the byte is 1, so writeToParcel and the Parcel constructor must change together.
 */
package com.mirotra.customer.core.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.profile.network.dtos.ProfileAddressDto;
import com.mirotra.customer.core.store.network.dtos.AddressDto;

/**
 * A delivery address of the user: one saved in the profile, or the current location (no id).
 */
public class ProfileAddress implements Parcelable {
    private String id;
    private String name;
    private String countryCode;
    private String city;
    private String street;
    private String house;
    private String apartment;
    private PosLocation location;

    /**
     * Every text field, id included, stays null; only the coordinates are set.
     */
    public ProfileAddress(PosLocation location) {
        this.location = location;
    }

    public ProfileAddress(ProfileAddressDto dto) {
        this.id = dto.id;
        this.name = dto.name;
        this.countryCode = dto.countryCode;
        this.city = dto.city;
        this.street = dto.street;
        this.house = dto.house;
        this.apartment = dto.apartment;
        // If either coordinate is missing, location stays null instead of being half filled.
        if (dto.latitude != null && dto.longitude != null) {
            this.location = new PosLocation(dto.latitude, dto.longitude);
        }
    }

    protected ProfileAddress(Parcel in) {
        id = in.readString();
        name = in.readString();
        countryCode = in.readString();
        city = in.readString();
        street = in.readString();
        house = in.readString();
        apartment = in.readString();
        // Reads the presence byte written by writeToParcel; a nonzero byte means two doubles
        // follow, latitude first, matching the PosLocation argument order.
        if (in.readByte() != 0) {
            location = new PosLocation(in.readDouble(), in.readDouble());
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getHouse() {
        return house;
    }

    public String getApartment() {
        return apartment;
    }

    // Null when the address has no coordinates.
    public PosLocation getLocation() {
        return location;
    }

    // The address as an order's delivery address.
    public AddressDto toAddress() {
        // Copies the id and address parts; without a location, the DTO's latitude and longitude
        // are left untouched.
        AddressDto address = new AddressDto();
        address.id = id;
        address.countryCode = countryCode;
        address.city = city;
        address.street = street;
        address.house = house;
        address.apartment = apartment;
        if (location != null) {
            address.latitude = location.getLatitude();
            address.longitude = location.getLongitude();
        }
        return address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(countryCode);
        dest.writeString(city);
        dest.writeString(street);
        dest.writeString(house);
        dest.writeString(apartment);
        // The byte records whether coordinates follow, so a null location comes back as null.
        dest.writeByte((byte) (location != null ? 1 : 0));
        if (location != null) {
            dest.writeDouble(location.getLatitude());
            dest.writeDouble(location.getLongitude());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<ProfileAddress> CREATOR = new Creator<ProfileAddress>() {
        @Override
        public ProfileAddress createFromParcel(Parcel in) {
            return new ProfileAddress(in);
        }

        @Override
        public ProfileAddress[] newArray(int size) {
            return new ProfileAddress[size];
        }
    };
}
