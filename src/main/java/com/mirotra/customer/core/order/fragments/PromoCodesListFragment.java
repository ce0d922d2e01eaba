/*
 * Shows a title, then one row per promo code passed to newInstance, read back from the fragment
 * arguments when the view is built.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yumasoft.ypos.sushismile.customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The promo codes applied to the order, one row each.
 */
public class PromoCodesListFragment extends Fragment {

    public static PromoCodesListFragment newInstance(List<String> blockedPromoCodes, boolean forceNewCart) {
        Bundle args = new Bundle();
        // A null list becomes an empty one, so the screen then shows only the title; the codes are
        // copied into an ArrayList because putStringArrayList takes only that type.
        args.putStringArrayList("promo_codes", blockedPromoCodes == null ? new ArrayList<>() : new ArrayList<>(blockedPromoCodes));
        args.putBoolean("force_new_cart", forceNewCart);
        PromoCodesListFragment fragment = new PromoCodesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout content = Panels.panel(this);
        TextView title = new TextView(requireContext());
        title.setTextSize(20);
        title.setText(R.string.promo_codes_title);
        content.addView(title);
        // Always present when the fragment comes from newInstance; the null check covers a
        // fragment built without that key, while one with no arguments at all makes
        // requireArguments throw.
        List<String> codes = requireArguments().getStringArrayList("promo_codes");
        if (codes != null) {
            for (String code : codes) {
                TextView row = new TextView(requireContext());
                row.setTextSize(18);
                row.setText(code);
                content.addView(row);
            }
        }
        return content;
    }
}
