package com.mirotra.customer.core.common.misc;

/**
 * A country's calling code: region is the ISO 3166 alpha-2 code, code the dialling prefix
 * without "+".
 */
public class CallingCodeInfo {

    public final String region;
    public final int code;

    public CallingCodeInfo(String region, int code) {
        this.region = region;
        this.code = code;
    }
}
