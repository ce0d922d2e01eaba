/*
 * Switches a screen among up to four views, so that only the requested one is visible and the rest
 * are GONE. Views and optional animations are set through the Builder, whose short-named methods
 * only forward to the set methods. show walks all four views, and setVisible animates only the
 * views whose visibility actually changes.
 */
package com.mirotra.customer.core.common.helpers;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.AnimRes;

/**
 * Shows exactly one of the loading, content, error and checkout-loading views, fading between
 * them. Views that were not given are skipped.
 */
public class LoadingStateManager {
    /**
     * Any of the four views may be null. show skips null views, so asking for a state that has no
     * view hides every view that was given.
     */
    private final View loadingView;
    private final View contentView;
    private final View errorView;
    private final View checkoutLoadingView;
    /**
     * Animation resource ids. 0, the default when the builder sets none, means no animation.
     */
    private final int inAnimation;
    private final int outAnimation;

    private LoadingStateManager(Builder builder) {
        loadingView = builder.loadingView;
        contentView = builder.contentView;
        errorView = builder.errorView;
        checkoutLoadingView = builder.checkoutLoadingView;
        inAnimation = builder.inAnimation;
        outAnimation = builder.outAnimation;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(contentView);
    }

    public void showError() {
        show(errorView);
    }

    public void showCheckoutLoading() {
        show(checkoutLoadingView);
    }

    private void show(View target) {
        // Views are compared by identity, so one View passed for two states is shown for both.
        View[] views = {loadingView, contentView, errorView, checkoutLoadingView};
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (view == target) {
                setVisible(view, true, inAnimation);
            } else {
                setVisible(view, false, outAnimation);
            }
        }
    }

    private static void setVisible(View view, boolean visible, int animRes) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Returning early keeps a view that is already in the right state from replaying its
        // animation on every call.
        if (view.getVisibility() == visibility) {
            return;
        }
        if (animRes != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animRes));
        }
        view.setVisibility(visibility);
    }

    /**
     * Each setter returns the builder for chaining. Views left unset stay null and animations left
     * unset stay 0.
     */
    public static class Builder {
        private View loadingView;
        private View contentView;
        private View errorView;
        private View checkoutLoadingView;
        private int inAnimation;
        private int outAnimation;

        public Builder setLoadingView(View view) {
            loadingView = view;
            return this;
        }

        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setErrorView(View view) {
            errorView = view;
            return this;
        }

        public Builder setCheckoutLoadingView(View view) {
            checkoutLoadingView = view;
            return this;
        }

        public Builder setFadeInAnimation(@AnimRes int anim) {
            inAnimation = anim;
            return this;
        }

        public Builder setFadeOutAnimation(@AnimRes int anim) {
            outAnimation = anim;
            return this;
        }

        public Builder loadingView(View view) {
            return setLoadingView(view);
        }

        public Builder contentView(View view) {
            return setContentView(view);
        }

        public Builder inAnimation(@AnimRes int anim) {
            return setFadeInAnimation(anim);
        }

        public Builder outAnimation(@AnimRes int anim) {
            return setFadeOutAnimation(anim);
        }

        public LoadingStateManager build() {
            return new LoadingStateManager(this);
        }
    }
}
