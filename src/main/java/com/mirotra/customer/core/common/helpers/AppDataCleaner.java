package com.mirotra.customer.core.common.helpers;

import com.mirotra.customer.core.common.application.Application;

import java.io.File;

/**
 * Wipes the signed-in user's local data. isTrialExpired is the app's trial flag; clean() leaves it
 * as it is.
 */
public final class AppDataCleaner {
    public static boolean isTrialExpired;

    private AppDataCleaner() {
    }

    public static void clean() {
        PreferencesHelper.clearCache();
        deleteContents(Application.getInstance().getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
