package com.mirotra.customer.core.common.helpers;

import android.content.SharedPreferences;

import com.mirotra.customer.core.common.analytics.firebase.FunnelStep;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.helpers.SharedPrefs;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;

/**
 * The locally kept copy of the user's profile, and the checkout steps and orders tracked for it.
 * Everything lives in the app preferences and is removed on logout (clear).
 */
public final class ProfileStorage {
    private static final String KEY_PROFILE = "profile_json";
    private static final String KEY_FUNNEL_STEP = "profile_funnel_step";
    private static final String KEY_LAST_ORDER = "profile_last_order_id";
    private static final String KEY_ORDER_COUNT = "profile_order_count";

    private ProfileStorage() {
    }

    // A null profile removes the stored copy.
    public static void save(ProfileDto profile) {
        SharedPreferences.Editor editor = SharedPrefs.getPreferences().edit();
        if (profile == null) {
            editor.remove(KEY_PROFILE);
        } else {
            editor.putString(KEY_PROFILE, JsonUtils.toJson(profile));
        }
        editor.apply();
    }

    // The stored profile, or null when none was saved.
    public static ProfileDto get() {
        String json = SharedPrefs.getPreferences().getString(KEY_PROFILE, null);
        return json == null ? null : JsonUtils.fromJson(json, ProfileDto.class);
    }

    public static void clear() {
        SharedPrefs.getPreferences().edit()
                .remove(KEY_PROFILE)
                .remove(KEY_FUNNEL_STEP)
                .remove(KEY_LAST_ORDER)
                .remove(KEY_ORDER_COUNT)
                .apply();
    }

    // Remembers the last checkout step the user reached.
    public static void trackFunnelStep(FunnelStep step) {
        Logger.log("Funnel step: " + step);
        SharedPrefs.getPreferences().edit().putString(KEY_FUNNEL_STEP, String.valueOf(step)).apply();
    }

    // Counts the user's orders and remembers the last one.
    public static void trackOrder(OrderVo order) {
        if (order == null) {
            return;
        }
        SharedPreferences prefs = SharedPrefs.getPreferences();
        Logger.log("Order tracked: " + order.orderId);
        prefs.edit()
                .putString(KEY_LAST_ORDER, order.orderId)
                .putInt(KEY_ORDER_COUNT, prefs.getInt(KEY_ORDER_COUNT, 0) + 1)
                .apply();
    }
}
