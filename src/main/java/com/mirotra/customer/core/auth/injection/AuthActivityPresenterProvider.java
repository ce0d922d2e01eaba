package com.mirotra.customer.core.auth.injection;

import com.mirotra.customer.core.auth.presenters.AuthActivityPresenter;

/**
 * Gives the sign-in screens the presenter of their host activity.
 */
public interface AuthActivityPresenterProvider {

    AuthActivityPresenter getPresenter();

    default AuthActivityPresenter getAuthActivityPresenter() {
        return getPresenter();
    }
}
