/*
 * Two null-safe text checks, where null counts as both empty and blank.
 */
package com.mirotra.customer.core.common.utils;

/**
 * Null-safe string checks.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Unlike isEmpty, text made only of whitespace also counts: "  " is blank but not empty.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
