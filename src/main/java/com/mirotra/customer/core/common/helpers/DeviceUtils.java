/*
 * Treats the device as a tablet when its smallest width is at least 600dp. The other two switches
 * return constants, so the profile is always shown and the pocket menu is never used.
 */
package com.mirotra.customer.core.common.helpers;

import com.mirotra.customer.core.common.application.Application;

/**
 * Device and build traits that shape the UI.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isTablet() {
        return Application.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isProfileVisible() {
        return true;
    }

    public static boolean usePocketMenu() {
        return false;
    }
}
