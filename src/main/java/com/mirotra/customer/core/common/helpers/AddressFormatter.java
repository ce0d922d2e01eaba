/*
 * Builds one display line for a saved address from the first source that has text: its name, its
 * street parts, or its coordinates. Null and empty strings count as absent throughout, and a null
 * address gives an empty string.
 */
package com.mirotra.customer.core.common.helpers;

import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.models.ProfileAddress;

import java.util.Locale;

/**
 * One-line address text: the address name, else "street house, apt, city", else the coordinates.
 */
public final class AddressFormatter {
    private AddressFormatter() {
    }

    public static String format(ProfileAddress address) {
        if (address == null) {
            return "";
        }
        if (address.getName() != null && !address.getName().isEmpty()) {
            return address.getName();
        }
        // For street "Main", house "5", apartment "12" and a null city, the result is "Main 5,
        // 12"; with no street it is "5, 12".
        StringBuilder text = new StringBuilder();
        append(text, join(address.getStreet(), address.getHouse(), " "));
        append(text, address.getApartment());
        append(text, address.getCity());
        // Coordinates are the last resort, with five decimals and a dot, such as "55.75124,
        // 37.61842". With no location either, the result is empty.
        if (text.length() == 0 && address.getLocation() != null) {
            PosLocation location = address.getLocation();
            return String.format(Locale.US, "%.5f, %.5f", location.latitude, location.longitude);
        }
        return text.toString();
    }

    private static String join(String first, String second, String separator) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        return second == null || second.isEmpty() ? first : first + separator + second;
    }

    /**
     * Empty parts are skipped, so no doubled ", " separators appear.
     */
    private static void append(StringBuilder text, String part) {
        if (part == null || part.isEmpty()) {
            return;
        }
        if (text.length() > 0) {
            text.append(", ");
        }
        text.append(part);
    }
}
