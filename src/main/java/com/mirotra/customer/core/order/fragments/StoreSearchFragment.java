/*
 * Searches stores for the query field's text and shows the results in a scrolling list below it.
 * The first search uses the query given to newInstance, and a new one runs after every text
 * change. StoreListOnMapFragment.loadStores loads into the results layout and returns a
 * Subscription. Only the latest one is kept, and it is cancelled when the view is destroyed.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.browse.fragments.StoreListOnMapFragment;
import com.yumasoft.ypos.sushismile.customer.R;

import rx.Subscription;

/**
 * Store search: the stores matching the typed text; a tap picks the store for the order.
 */
public class StoreSearchFragment extends Fragment {
    /**
     * The load for the latest query; replaced on each search.
     */
    private Subscription subscription;

    public static StoreSearchFragment newInstance(String query) {
        Bundle args = new Bundle();
        args.putString("query", query);
        StoreSearchFragment fragment = new StoreSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout content = Panels.panel(this);
        EditText queryInput = new EditText(requireContext());
        queryInput.setId(R.id.store_search_query);
        queryInput.setHint(R.string.store_search_hint);
        queryInput.setSingleLine(true);
        // A null query leaves the field empty, and the first search then runs with an empty
        // string.
        queryInput.setText(requireArguments().getString("query"));
        content.addView(queryInput);
        LinearLayout results = new LinearLayout(requireContext());
        results.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(results);
        content.addView(scroll);
        // The initial search runs here, because setText above happened before the watcher existed
        // and so triggered none.
        search(results, queryInput.getText().toString());
        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, e.g. typing "sus" runs three searches, each cancelling
                // the one before.
                search(results, s.toString());
            }
        });
        return content;
    }

    private void search(LinearLayout results, String query) {
        // Unsubscribing the older load first leaves only the newest query's load subscribed.
        if (subscription != null) subscription.unsubscribe();
        subscription = StoreListOnMapFragment.loadStores(this, results, query);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The results layout belongs to the destroyed view, so the pending load is cancelled; a
        // new view starts a new search.
        if (subscription != null) subscription.unsubscribe();
    }
}
