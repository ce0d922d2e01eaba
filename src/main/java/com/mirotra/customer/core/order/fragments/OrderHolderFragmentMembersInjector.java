package com.mirotra.customer.core.order.fragments;

import com.mirotra.customer.core.order.presenters.OrderHistoryView;

/**
 * Sets OrderHolderFragment.presenter, which is visible to this package only.
 */
public final class OrderHolderFragmentMembersInjector {

    private OrderHolderFragmentMembersInjector() {
    }

    public static void setPresenter(OrderHolderFragment instance, OrderHistoryView presenter) {
        instance.presenter = presenter;
    }
}
