/*
 * Shows a view by loading an animation resource, attaching the optional listener, making the view
 * visible and starting the animation.
 */
package com.mirotra.customer.core.common.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.AnimRes;
import androidx.annotation.Nullable;

public final class ViewAnimationHelper {
    private ViewAnimationHelper() {
    }

    public static void animateIn(View view, @Nullable Animation.AnimationListener listener, @AnimRes int animRes) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        // Visibility is set before the animation starts, so the view is drawn from the first
        // frame.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
