/*
 * Builds country entries from the phone number library's supported regions. forRegion takes the
 * display name from the default locale, the flag from the two region letters and the calling code
 * from the library; all keeps entries with a non-empty name and sorts them by name, ignoring case.
 */
package com.mirotra.customer.core.common.misc;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One entry of the country code list: display name, flag emoji, calling code and region.
 */
public class Country {

    public final String name;
    public final String flag;
    public final int dialCode;
    public final String region;

    public Country(String name, String flag, int dialCode, String region) {
        this.name = name;
        this.flag = flag;
        this.dialCode = dialCode;
        this.region = region;
    }

    public CallingCodeInfo toCallingCodeInfo() {
        return new CallingCodeInfo(region, dialCode);
    }

    public static Country forRegion(String region) {
        // Upper-casing first lets callers pass lower-case codes; a null region throws.
        String upper = region.toUpperCase(Locale.ROOT);
        return new Country(new Locale("", upper).getDisplayCountry(),
                flagOf(upper),
                PhoneNumberUtil.getInstance().getCountryCodeForRegion(upper),
                upper);
    }

    public static List<Country> all() {
        List<Country> countries = new ArrayList<>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            Country country = forRegion(region);
            if (!country.name.isEmpty()) {
                countries.add(country);
            }
        }
        Collections.sort(countries, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return countries;
    }

    private static String flagOf(String region) {
        // A code that is not two letters gets an empty flag.
        if (region.length() != 2) {
            return "";
        }
        // Each letter maps to its regional indicator symbol, e.g. 'U' (0x55) is 20 past 'A',
        // giving 0x1F1E6 + 20 = 0x1F1FA.
        int first = Character.codePointAt(region, 0) - 'A' + 0x1F1E6;
        int second = Character.codePointAt(region, 1) - 'A' + 0x1F1E6;
        return new String(Character.toChars(first)) + new String(Character.toChars(second));
    }
}
