/*
 * Keeps weak references to the activity set by attach and to the one progress bar it added, so
 * these statics keep neither alive. show adds a centred ProgressBar to the activity's content
 * view, and hide removes it from its parent and forgets it. Messages are long toasts on the
 * application context or on a fragment's context.
 */
package com.mirotra.customer.core.common.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.common.application.Application;

import java.lang.ref.WeakReference;

/**
 * A global progress overlay over the resumed activity, and short messages.
 */
public final class ProgressHelper {
    /**
     * Set by attach; until then, or once the activity has been collected, show does nothing.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static WeakReference<ProgressBar> overlay = new WeakReference<>(null);

    private ProgressHelper() {
    }

    public static void attach(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static void show() {
        Activity activity = currentActivity.get();
        // Prevents stacking: a second show while an overlay exists adds nothing, and calls are not
        // counted, so one hide undoes any number of shows.
        if (activity == null || overlay.get() != null) {
            return;
        }
        ProgressBar progressBar = new ProgressBar(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(progressBar, params);
        overlay = new WeakReference<>(progressBar);
    }

    public static void hide() {
        ProgressBar progressBar = overlay.get();
        if (progressBar != null && progressBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
        }
        overlay = new WeakReference<>(null);
    }

    public static void hideAll() {
        hide();
    }

    public static void showMessage(@StringRes int messageRes) {
        Toast.makeText(Application.getInstance(), messageRes, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Fragment fragment, @StringRes int messageRes) {
        Toast.makeText(fragment.requireContext(), messageRes, Toast.LENGTH_LONG).show();
    }

    public static void showError(Fragment fragment, @StringRes int messageRes) {
        showMessage(fragment, messageRes);
    }
}
