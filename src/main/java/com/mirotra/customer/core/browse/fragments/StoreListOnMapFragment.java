/*
 * Lists the stores in a vertical list inside a scroll view, built in code rather than from a
 * layout. The list is filled by loadStores, which the fragment starts when its view is created and
 * cancels when the view is destroyed. Each row shows the store name and its joined address;
 * tapping a row passes the store to the order presenter found through OrderHolderFragment and pops
 * this screen off its manager's back stack. Because loadStores is static and takes the fragment,
 * list and an optional search query, other screens can fill their own list the same way.
 */
package com.mirotra.customer.core.browse.fragments;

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

import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
import com.mirotra.customer.core.order.presenters.OrderHistoryView;
import com.mirotra.customer.core.store.network.StoreRepository;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.List;

import rx.Subscription;

/**
 * The stores to order from, one row each with its address; a tap picks the store for the order
 * and closes the screen.
 */
public class StoreListOnMapFragment extends Fragment {
    private LinearLayout storesView;
    private Subscription subscription;

    public static StoreListOnMapFragment newInstance() {
        return new StoreListOnMapFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setBackgroundColor(0xFFFFFFFF);
        storesView = new LinearLayout(requireContext());
        storesView.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        storesView.setPadding(padding, padding, padding, padding);
        scroll.addView(storesView);
        // The subscription is kept so onDestroyView can cancel a load that is still running.
        subscription = loadStores(this, storesView, null);
        return scroll;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops a late result from filling a list that is no longer on screen.
        if (subscription != null) subscription.unsubscribe();
        storesView = null;
    }

    public static Subscription loadStores(Fragment fragment, LinearLayout list, String query) {
        return StoreRepository.getInstance().getStores().subscribe(result -> {
            // The result can arrive after the fragment has been detached; the rows then have no
            // context to be built with, so the result is skipped.
            if (!fragment.isAdded()) return;
            // Old rows are removed first, so a repeated load replaces the list instead of adding
            // to it.
            list.removeAllViews();
            int padding = fragment.getResources().getDimensionPixelSize(R.dimen.order_s_padding);
            for (Object item : (List<?>) result) {
                StoreLessDto store = (StoreLessDto) item;
                // The address joins the city, street and house that are present, so a store with
                // no address gets only its name.
                String address = store.address != null ? join(store.address.city, store.address.street, store.address.house) : "";
                String text = store.name + (address.isEmpty() ? "" : "\n" + address);
                // The filter matches the query anywhere in the name and address, ignoring case:
                // the query "park" keeps a store named "Park Mall" and one on "Parkway". A null or
                // empty query keeps every store.
                if (query != null && !query.isEmpty() && !text.toLowerCase().contains(query.toLowerCase())) continue;
                TextView row = new TextView(fragment.requireContext());
                row.setTextSize(18);
                row.setPadding(0, padding, 0, padding);
                row.setText(text);
                // A fragment without a presenter found for it still closes on a tap; the store is
                // just not passed on.
                row.setOnClickListener(v -> {
                    OrderHistoryView presenter = OrderHolderFragment.presenterOf(fragment);
                    if (presenter != null) presenter.onStoreSelected(store);
                    fragment.getParentFragmentManager().popBackStack();
                });
                list.addView(row);
            }
            // The empty message is shown whether the server sent no stores or the query matched
            // none.
            if (list.getChildCount() == 0) {
                TextView empty = new TextView(fragment.requireContext());
                empty.setText(R.string.stores_not_found);
                list.addView(empty);
            }
        }, error -> Logger.logError((Throwable) error));
    }

    /**
     * Joins the non-empty parts with ", ": ("Town", null, "5") gives "Town, 5", and all-empty
     * parts give an empty string.
     */
    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) continue;
            if (text.length() > 0) text.append(", ");
            text.append(part);
        }
        return text.toString();
    }
}
