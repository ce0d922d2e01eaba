/*
 * Stand-in for the hCaptcha service (hCaptcha Android SDK, com.hcaptcha.sdk), which cannot be
 * reached here. It keeps the SDK's calling shape (getClient(activity).verifyWithHCaptcha(siteKey)
 * with success/failure listeners) and answers, on the main thread, with hCaptcha's documented
 * test token for any non-empty site key. The stub server accepts that token. A test may set failure:
 * the check then fails with that message, as when the user does not pass it.
 */
package com.hcaptcha.sdk;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class HCaptcha {

    public static final String TEST_TOKEN = "10000000-aaaa-bbbb-cccc-000000000001";
    public static String failure;

    public interface OnSuccessListener {
        void onSuccess(HCaptchaTokenResponse response);
    }

    public interface OnFailureListener {
        void onFailure(Exception exception);
    }

    private final List<OnSuccessListener> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    private HCaptcha() {
    }

    public static HCaptcha getClient(FragmentActivity activity) {
        return new HCaptcha();
    }

    public HCaptcha verifyWithHCaptcha(String siteKey) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (siteKey == null || siteKey.isEmpty() || failure != null) {
                Exception error = new IllegalArgumentException(failure != null ? failure : "hCaptcha site key is empty");
                for (OnFailureListener listener : failureListeners) {
                    listener.onFailure(error);
                }
            } else {
                HCaptchaTokenResponse response = new HCaptchaTokenResponse(TEST_TOKEN);
                for (OnSuccessListener listener : successListeners) {
                    listener.onSuccess(response);
                }
            }
        });
        return this;
    }

    public HCaptcha addOnSuccessListener(OnSuccessListener listener) {
        successListeners.add(listener);
        return this;
    }

    public HCaptcha addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }
}
