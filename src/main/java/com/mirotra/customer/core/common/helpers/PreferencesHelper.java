/*
 * Two preference files are involved: a separate cache file reached statically, and the main
 * preferences file reached through the context given at construction. clearUserData removes a
 * fixed list of user keys from the main file, then empties the whole cache file.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.application.Application;

/**
 * The store-info cache (CachedStoreInfo JSON under the store id as key), and the removal of the
 * signed-in user's keys from the main preferences.
 */
public class PreferencesHelper {
    private static final String CACHE_NAME = "store_cache";
    private static final String[] USER_KEYS = {
            AppConstants.CARD_ID, AppConstants.PROFILE, AppConstants.PROFILE_DATA, AppConstants.SAVED_PHONE,
            AppConstants.PAYMENT_EMAIL, AppConstants.IS_LOGGED_IN, AppConstants.PHONE_NUMBER
    };

    private final Context context;

    public PreferencesHelper(Context context) {
        this.context = context;
    }

    public static SharedPreferences getPreferences() {
        return Application.getInstance().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Wipes every key in the cache file, not just one store's entry.
     */
    public static void clearCache() {
        getPreferences().edit().clear().apply();
    }

    public void clearUserData() {
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        // apply writes to disk in the background, but the in-memory preferences already lack the
        // keys when it returns.
        editor.apply();
        clearCache();
    }
}
