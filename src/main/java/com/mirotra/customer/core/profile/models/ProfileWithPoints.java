package com.mirotra.customer.core.profile.models;

import com.mirotra.customer.core.profile.network.dtos.ContactDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileAddressDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The profile together with the loyalty points balance, as the profile screen shows it.
 */
public class ProfileWithPoints {
    private final ProfileDto profile;
    private final int points;

    public ProfileWithPoints(ProfileDto profile, int points) {
        this.profile = profile;
        this.points = points;
    }

    // The display text of a birth date; the profile screen uses the same text when the date is edited.
    public static String formatBirthDate(Date date) {
        return date == null ? null : new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date);
    }

    public ProfileDto getProfile() {
        return profile;
    }

    public Integer getLoyalty() {
        return points;
    }

    public List<ProfileAddressDto> getAddresses() {
        return profile.addresses;
    }

    public String getFirstName() {
        return profile.firstName;
    }

    public String getLastName() {
        return profile.lastName;
    }

    // Value of the first EMAIL contact, or null.
    public String getEmail() {
        if (profile.contacts != null) {
            for (ContactDto contact : profile.contacts) {
                if (contact.contactType == ContactDto.ContactType.EMAIL) {
                    return contact.contactValue;
                }
            }
        }
        return null;
    }

    public String getBirthDate() {
        return formatBirthDate(profile.birthDate);
    }
}
