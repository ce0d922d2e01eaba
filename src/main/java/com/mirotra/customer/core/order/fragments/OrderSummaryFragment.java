/*
 * Shows a scrollable, read-only summary of an order. newInstance flattens the order into the store
 * name plus three parallel argument lists: item names, quantities and price strings. onCreateView
 * rebuilds one text row per item from those arguments alone. Only plain values go into the Bundle,
 * so the screen can be rebuilt from its arguments.
 */
package com.mirotra.customer.core.order.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.common.models.ProfileAddress;
import com.mirotra.customer.core.order.network.dtos.GiftItemResponseDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;
import com.yumasoft.ypos.sushismile.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Single;

/**
 * Read-only summary of an order: the store and one line per item.
 */
public class OrderSummaryFragment extends Fragment {

    /**
     * Every method has a default, so an implementer overrides only the callbacks it needs.
     */
    public interface Listener {
        default void showGiftItems(List<GiftItemResponseDto> gifts) {
        }

        default void showErrors(List<String> errors) {
        }

        default void onStoreDetails(StoreLessDto store) {
        }

        default void onStoreDetailsFailed(StoreLessDto store) {
        }

        default void onStoreModel(ProfileAddress model) {
        }

        /**
         * The stream getters return a raw Single, and null unless overridden, so callers must
         * handle null.
         */
        default Single findStoreStream(String addressId) {
            return null;
        }

        default Single getUnsupportedStream() {
            return null;
        }

        default Single getNullStream() {
            return null;
        }

        default void onGiftsAdded(List<GiftItemResponseDto> gifts) {
        }

        default void onChangeFromSelected(BigDecimal changeFrom) {
        }

        default void onSummaryClicked() {
        }
    }

    /**
     * Either argument may be null: a null store leaves the name out, and a null order or item list
     * gives three empty lists, so only the title shows.
     */
    public static OrderSummaryFragment newInstance(OrderDto order, StoreFullDto store) {
        Bundle args = new Bundle();
        args.putString("store_name", store != null ? store.name : null);
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> quantities = new ArrayList<>();
        ArrayList<String> prices = new ArrayList<>();
        if (order != null && order.orderItems != null) {
            for (OrderItem item : order.orderItems) {
                names.add(item.name);
                quantities.add(item.quantity);
                // Prices are plain strings, so a total of 1.2E+1 shows as 12, and a missing total
                // shows as an empty string.
                prices.add(item.totalPrice != null ? item.totalPrice.toPlainString() : "");
            }
        }
        // The three lists always get one entry per item, in the same order, which lets
        // onCreateView read them by one index.
        args.putStringArrayList("item_names", names);
        args.putIntegerArrayList("item_quantities", quantities);
        args.putStringArrayList("item_prices", prices);
        OrderSummaryFragment fragment = new OrderSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Uses the same padding dimension as Panels, but builds its own layout without a
        // background so it can be wrapped in a ScrollView.
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(requireContext());
        title.setTextSize(20);
        String storeName = args.getString("store_name");
        // Without a store name the generic summary title is used.
        title.setText(storeName != null ? storeName : getString(R.string.order_summary_title));
        content.addView(title);
        ArrayList<String> names = args.getStringArrayList("item_names");
        ArrayList<Integer> quantities = args.getIntegerArrayList("item_quantities");
        ArrayList<String> prices = args.getStringArrayList("item_prices");
        // Rows follow the name list, and a missing list shows no rows; quantities and prices are
        // read at the same index because newInstance filled all three together.
        for (int i = 0; names != null && i < names.size(); i++) {
            TextView row = new TextView(requireContext());
            // The row string gets name, quantity and price as its three arguments; a null quantity
            // is passed through as null.
            row.setText(getString(R.string.order_summary_item, names.get(i), quantities.get(i), prices.get(i)));
            content.addView(row);
        }
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(content);
        return scroll;
    }
}
