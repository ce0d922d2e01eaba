/*
 * Static shortcuts over the main preferences file, opened in private mode on the application
 * context on every call. Writes use apply, so they reach memory at once and disk later, and reads
 * see them immediately.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.application.Application;

/**
 * The app's main preferences file (AppConstants.PREFERENCES_NAME).
 */
public final class SharedPrefs {
    private SharedPrefs() {
    }

    public static SharedPreferences getPreferences() {
        return Application.getInstance().getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * A null value removes the key, as SharedPreferences.Editor.putString does.
     */
    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
