/*
 * Static helpers around the main thread and device capabilities: a main-looper handler for posting
 * work, a Play services check that gates push, and flags read from the app config.
 */
package com.mirotra.customer.core.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.ProgressHelper;

public final class UiUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UiUtils() {
    }

    public static boolean isPushSupported(Context context) {
        // Push counts as supported only when Play services report SUCCESS. Any other state, such
        // as an update being required, counts as unsupported.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /**
     * Posted rather than run directly, so ProgressHelper.hideAll always runs later on the main
     * thread, even when called from it.
     */
    public static void reset() {
        post(ProgressHelper::hideAll);
    }

    public static boolean isPhoneValidationEnabled() {
        return true;
    }

    /**
     * True when the app config does not say multi-company.
     */
    public static boolean isTenantApp() {
        return !Application.getInstance().getConfig().isMultiCompany();
    }
}
