/*
 * Dialog form of the item editor. newInstance packs the same arguments that ModifiersFragment
 * uses, and onCreateView reuses ModifiersFragment.createContent, giving dismissal as the action to
 * run after a confirm.
 */
package com.mirotra.customer.core.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.math.BigDecimal;

/**
 * The tablet form of ModifiersFragment: the same item view in a dialog.
 */
public class MenuItemFragment extends DialogFragment {

    public static MenuItemFragment newInstance(String menuItemJson, StoreFullDto store, OrderItem lineItem, BigDecimal weight) {
        MenuItemFragment fragment = new MenuItemFragment();
        // The currency is taken from the store's tenant when both are present. Otherwise it is
        // null and the price line shows no currency.
        String currency = store != null && store.tenant != null ? store.tenant.currency : null;
        // An explicit weight wins over the line item's own weight. For example, a null weight with
        // a line of weight 0.5 passes 0.5.
        BigDecimal itemWeight = weight != null ? weight : (lineItem != null ? lineItem.weight : null);
        fragment.setArguments(ModifiersFragment.arguments(menuItemJson, currency, itemWeight, lineItem));
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // dismissAllowingStateLoss closes the dialog after confirm without throwing when the state
        // was already saved.
        return ModifiersFragment.createContent(this, this::dismissAllowingStateLoss);
    }
}
