/*
 * Dagger members injector that sets the orderModel field of an OrderActivityPresenter from a
 * CurrentOrderModel provider. injectMembers asks the provider for a model on each call and writes
 * it through the static setOrderModel, which needs that field to be reachable from this package.
 */
package com.mirotra.customer.core.order.presenters;

import com.mirotra.customer.core.order.model.CurrentOrderModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OrderModelMembersInjector implements MembersInjector<OrderActivityPresenter> {
  private final Provider<CurrentOrderModel> provider;

  public OrderModelMembersInjector(Provider<CurrentOrderModel> provider) {
    this.provider = provider;
  }

  public void injectMembers(OrderActivityPresenter instance) {
    setOrderModel(instance, provider.get());
  }

  public static MembersInjector<OrderActivityPresenter> create(Provider<CurrentOrderModel> provider) {
    return new OrderModelMembersInjector(provider);
  }

  public static void setOrderModel(OrderActivityPresenter instance, CurrentOrderModel orderModel) {
    instance.orderModel = orderModel;
  }
}
