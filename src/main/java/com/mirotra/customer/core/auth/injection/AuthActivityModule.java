/*
 * Keeps the activity and builds its presenter from the activity, the account network service of
 * the Application singleton and the auth service of the app component.
 */
package com.mirotra.customer.core.auth.injection;

import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.presenters.AuthActivityPresenter;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.dependencies.AppComponent;

/**
 * Builds the sign-in presenter with the activity as its view.
 */
public class AuthActivityModule {

    private final AuthActivity activity;

    public AuthActivityModule(AuthActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call creates a new presenter; AuthComponent calls this through its provider.
     */
    public AuthActivityPresenter provideAuthActivityPresenter(AppComponent appComponent) {
        return new AuthActivityPresenter(activity, Application.getInstance().getAccountNetworkService(), appComponent.getAuthService());
    }
}
