package com.mirotra.customer.core.common.adapters;

import injectors.FieldsInjector;
import providers.InstanceProvider;

/**
 * Assigns menuProvider directly, so that field must not become private.
 */
public final class NavDrawerAdapterInjector implements FieldsInjector<NavDrawerAdapter> {
  private final InstanceProvider<navmenu.MainSectionProvider> presenterProvider;

  public NavDrawerAdapterInjector(InstanceProvider<navmenu.MainSectionProvider> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static FieldsInjector<NavDrawerAdapter> create(
      InstanceProvider<navmenu.MainSectionProvider> presenterProvider) {
    return new NavDrawerAdapterInjector(presenterProvider);
  }

  @Override
  public void injectFields(NavDrawerAdapter instance) {
    // Gets the instance from the provider when injection happens, not when the injector is
    // created.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(NavDrawerAdapter instance, navmenu.MainSectionProvider presenter) {
    instance.menuProvider = presenter;
  }
}
