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

    /** Push needs Google Play services on the device. */
    public static boolean isPushSupported(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Drops UI state that belongs to the signed-out user: the global progress overlay. */
    public static void reset() {
        post(ProgressHelper::hideAll);
    }

    /** Phone numbers are checked and formatted with libphonenumber. */
    public static boolean isPhoneValidationEnabled() {
        return true;
    }

    /** A branded single-tenant build, i.e. not a multi-company one. */
    public static boolean isTenantApp() {
        return !Application.getInstance().getConfig().isMultiCompany();
    }
}
