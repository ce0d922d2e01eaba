package com.mirotra.customer.core.order.presenters;

import com.mirotra.customer.core.order.model.CurrentOrderModel;

import qh.a_2;

/**
 * Sets OrderActivityPresenter.orderModel from the provider. The field must stay visible to this
 * package for setOrderModel to assign it.
 */
public final class OrderModelMembersInjector implements a_2 {
  private final mk.a_2 provider;

  public OrderModelMembersInjector(mk.a_2 provider) {
    this.provider = provider;
  }

  public void injectMembers(OrderActivityPresenter instance) {
    setOrderModel(instance, (CurrentOrderModel) provider.get());
  }

  public static a_2 create(mk.a_2 provider) {
    return new OrderModelMembersInjector(provider);
  }

  public static void setOrderModel(OrderActivityPresenter instance, CurrentOrderModel orderModel) {
    instance.orderModel = orderModel;
  }

  /**
   * Casts to OrderActivityPresenter, so any other instance type throws ClassCastException.
   */
  public void c(Object instance) {
    injectMembers((OrderActivityPresenter) instance);
  }
}
