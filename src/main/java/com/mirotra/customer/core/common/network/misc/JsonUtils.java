/*
 * Holds one shared Gson instance with a fixed date pattern, and offers thin fromJson and toJson
 * wrappers around it.
 */
package com.mirotra.customer.core.common.network.misc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class JsonUtils {

    /**
     * Dates are read and written with a literal T between date and time, with no time zone or
     * fractional seconds. A Gson instance is thread-safe, so one static copy serves every caller.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    private JsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
