/*
 * Dagger members injector that sets AuthActivity's presenter field. injectMembers takes a fresh
 * presenter from the provider on each call, and the static injectPresenter assigns it directly,
 * which works because the field is package-private in the same package.
 */
package com.mirotra.customer.core.auth.activities;

import javax.inject.Provider;

import com.mirotra.customer.core.auth.presenters.AuthActivityPresenter;
import dagger.MembersInjector;

public final class AuthActivityMembersInjector implements MembersInjector<AuthActivity> {

    private final Provider<AuthActivityPresenter> provider;

    public AuthActivityMembersInjector(Provider<AuthActivityPresenter> provider) {
        this.provider = provider;
    }

    public static MembersInjector<AuthActivity> create(Provider<AuthActivityPresenter> provider) {
        return new AuthActivityMembersInjector(provider);
    }

    public static void injectPresenter(AuthActivity object, AuthActivityPresenter presenter) {
        object.presenter = presenter;
    }

    @Override
    public void injectMembers(AuthActivity object) {
        injectPresenter(object, provider.get());
    }
}
