/*
 * A lazily created singleton whose refresh asks Firebase for the current token and hands it to the
 * app's PushService, which saves it and posts it to the server. A failed or empty token is only
 * logged.
 */
package com.mirotra.customer.core.common.push;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.utils.UiUtils;

/**
 * Keeps the push registration in line with the login state: a signed-in user on a device with
 * push support gets the current Firebase token registered.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static PushManager instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void refresh() {
        // Checked before asking Firebase, so a logged-out user or a device without Play services
        // never fetches a token.
        if (!PosAccount.isLoggedIn() || !UiUtils.isPushSupported(Application.getInstance())) {
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // A failed task or an empty token stops here, so registerPushToken never receives null
            // or an empty string.
            if (!task.isSuccessful() || TextUtils.isEmpty(task.getResult())) {
                Logger.warn(TAG, "no push token");
                return;
            }
            // registerPushToken saves the token in the preferences before sending it, so the
            // removal after logout can find it. Request failures are only logged.
            Application.getAppComponent().getPushService().registerPushToken(task.getResult())
                    .subscribe(response -> Logger.d(TAG, "push token registered"), Logger::logException);
        });
    }
}
