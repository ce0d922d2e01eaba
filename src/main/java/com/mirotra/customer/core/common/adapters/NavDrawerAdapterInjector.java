package com.mirotra.customer.core.common.adapters;

import javax.inject.Provider;

import com.mirotra.customer.core.common.models.MainSectionProvider;
import dagger.MembersInjector;

/**
 * Assigns menuProvider directly, so that field must not become private.
 */
public final class NavDrawerAdapterInjector implements MembersInjector<NavDrawerAdapter> {
  private final Provider<MainSectionProvider> presenterProvider;

  public NavDrawerAdapterInjector(Provider<MainSectionProvider> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<NavDrawerAdapter> create(
      Provider<MainSectionProvider> presenterProvider) {
    return new NavDrawerAdapterInjector(presenterProvider);
  }

  @Override
  public void injectMembers(NavDrawerAdapter instance) {
    // Gets the instance from the provider when injection happens, not when the injector is
    // created.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(NavDrawerAdapter instance, MainSectionProvider presenter) {
    instance.menuProvider = presenter;
  }
}
