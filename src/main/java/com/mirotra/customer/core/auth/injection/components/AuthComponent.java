/*
 * Injects the sign-in activity by hand: the builder needs both the app component and the module,
 * wraps the module's provide method in a Provider, builds the activity's MembersInjector from it,
 * and returns a component whose inject simply calls injectMembers.
 */
package com.mirotra.customer.core.auth.injection.components;

import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.activities.AuthActivityMembersInjector;
import com.mirotra.customer.core.auth.injection.AuthActivityModule;
import com.mirotra.customer.core.auth.presenters.AuthActivityPresenter;
import com.mirotra.customer.core.common.application.dependencies.AppComponent;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Injects the sign-in activity: its presenter comes from AuthActivityModule, with services from
 * the app component.
 */
public interface AuthComponent {

    void inject(AuthActivity activity);

    static Builder builder() {
        return new Builder();
    }

    final class Builder {
        private AppComponent appComponent;
        private AuthActivityModule authActivityModule;

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = appComponent;
            return this;
        }

        public Builder authActivityModule(AuthActivityModule authActivityModule) {
            this.authActivityModule = authActivityModule;
            return this;
        }

        public AuthComponent build() {
            // Both parts are required; building without either throws before any injector is made.
            if (appComponent == null || authActivityModule == null) {
                throw new IllegalStateException("appComponent and authActivityModule must be set");
            }
            // Copied into locals for the lambda, so setting builder fields after build does not
            // change the built component.
            final AppComponent app = appComponent;
            final AuthActivityModule module = authActivityModule;
            // Nothing is cached here: each get() calls the module and so builds a new presenter.
            Provider<AuthActivityPresenter> presenterProvider = () -> module.provideAuthActivityPresenter(app);
            MembersInjector<AuthActivity> injector = AuthActivityMembersInjector.create(presenterProvider);
            // AuthComponent has a single abstract method, inject, so the method reference serves
            // as the component.
            return injector::injectMembers;
        }
    }
}
