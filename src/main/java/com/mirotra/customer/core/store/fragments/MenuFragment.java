/*
 * Builds its view in code: a scroll view holding a vertical list whose first child is a cart
 * button. The store id comes from the presenter found through OrderHolderFragment.presenterOf.
 * When there is one, the menu is requested from StoreRepository and showItems fills the list with
 * one clickable row per item. A tap serializes the item to JSON and opens MenuItemFragment. The
 * subscription made in onCreateView is released in onDestroyView.
 */
package com.mirotra.customer.core.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
import com.mirotra.customer.core.order.presenters.OrderHistoryView;
import com.mirotra.customer.core.store.network.StoreRepository;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.List;

import rx.Subscription;

/**
 * The menu of the order's store, one row per item with its price. A tap opens the item in a
 * dialog so it can be added to the order; the cart button closes the menu.
 */
public class MenuFragment extends Fragment {
    /**
     * Held so that onDestroyView can cancel a menu request still running when the view goes away.
     */
    private Subscription subscription;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setBackgroundColor(0xFFFFFFFF);
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        list.setPadding(padding, padding, padding, padding);
        scroll.addView(list);
        Button cart = new Button(requireContext());
        cart.setId(R.id.menu_cart);
        cart.setText(R.string.menu_back_to_cart);
        // Removes this fragment through the parent fragment manager. commitAllowingStateLoss lets
        // the tap still work after the activity state was saved.
        cart.setOnClickListener(v -> getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss());
        list.addView(cart);
        OrderHistoryView presenter = OrderHolderFragment.presenterOf(this);
        // Without a presenter or store id no request is made, and the menu shows only the cart
        // button.
        String storeId = presenter != null ? presenter.getStoreId() : null;
        if (storeId != null) {
            // The repository answers at once from its cache when this store's menu was loaded
            // before. No scheduler is set here, so the callbacks run on whatever thread the Single
            // emits on.
            subscription = StoreRepository.getInstance().getMenu(storeId).subscribe(
                    result -> showItems(list, (List<?>) result),
                    error -> Logger.logError((Throwable) error));
        }
        return scroll;
    }

    private void showItems(LinearLayout list, List<?> items) {
        // A result arriving after the fragment was detached is dropped, because getResources and
        // requireContext would throw at that point.
        if (!isAdded()) return;
        // The cart button stays first.
        list.removeViews(1, list.getChildCount() - 1);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        for (Object item : items) {
            MenuItemDto menuItem = (MenuItemDto) item;
            TextView row = new TextView(requireContext());
            row.setTextSize(18);
            row.setPadding(0, padding, 0, padding);
            // The promo price wins over the regular price, and with neither the row shows an empty
            // price. For example, price 12.50 with priceWithPromo 9.90 shows 9.90.
            String price = menuItem.priceWithPromo != null ? menuItem.priceWithPromo.toPlainString()
                    : (menuItem.price != null ? menuItem.price.toPlainString() : "");
            row.setText(getString(R.string.menu_item_row, menuItem.name, price));
            row.setOnClickListener(v -> openItem(menuItem));
            list.addView(row);
        }
    }

    /**
     * The item travels as JSON because the fragment arguments hold strings. No store is passed, so
     * the dialog shows no currency, and no line item is passed, so it offers Add rather than Save.
     */
    private void openItem(MenuItemDto menuItem) {
        String json = JsonUtils.getGson().toJson(menuItem);
        MenuItemFragment.newInstance(json, null, null, null).show(getParentFragmentManager(), "MenuItemFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops delivery of a pending menu result to a view that no longer exists.
        if (subscription != null) subscription.unsubscribe();
    }
}
