/*
 * Dagger members injector that fills NavDrawerAdapter's package-visible menuProvider field. It
 * calls the Provider's get() on each injectMembers call, while injectMenuProvider assigns a given
 * instance directly. The field must stay non-private for that assignment to compile.
 */
package com.mirotra.customer.core.common.adapters;

import com.mirotra.customer.core.common.models.MainSectionProvider;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class NavDrawerAdapterInjector implements MembersInjector<NavDrawerAdapter> {
  private final Provider<MainSectionProvider> menuProviderProvider;

  public NavDrawerAdapterInjector(Provider<MainSectionProvider> menuProviderProvider) {
    this.menuProviderProvider = menuProviderProvider;
  }

  public static MembersInjector<NavDrawerAdapter> create(
      Provider<MainSectionProvider> menuProviderProvider) {
    return new NavDrawerAdapterInjector(menuProviderProvider);
  }

  @Override
  public void injectMembers(NavDrawerAdapter instance) {
    injectMenuProvider(instance, menuProviderProvider.get());
  }

  public static void injectMenuProvider(NavDrawerAdapter instance, MainSectionProvider menuProvider) {
    instance.menuProvider = menuProvider;
  }
}
