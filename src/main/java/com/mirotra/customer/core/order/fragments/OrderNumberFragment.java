/*
 * Shows the order number in large text and, when given, the visit's friendly id below it, both
 * read from the arguments that newInstance sets.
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

/**
 * Shows the order's number (to tell the staff) and the friendly id of its visit.
 */
public class OrderNumberFragment extends Fragment {

    public static OrderNumberFragment newInstance(Integer orderNumber, String vdFriendlyId) {
        Bundle args = new Bundle();
        // putInt takes a primitive, so a null number is skipped rather than unboxed, and the
        // missing key tells onCreateView that there is no number.
        if (orderNumber != null) args.putInt("order_number", orderNumber);
        args.putString("vd_friendly_id", vdFriendlyId);
        OrderNumberFragment fragment = new OrderNumberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout content = Panels.panel(this);
        TextView number = new TextView(requireContext());
        number.setTextSize(28);
        // Without a number the large text view stays empty but still takes its place at the top.
        number.setText(args.containsKey("order_number")
                ? getString(R.string.order_number_label, args.getInt("order_number")) : "");
        content.addView(number);
        String vdFriendlyId = args.getString("vd_friendly_id");
        // The friendly id row is added only when the id is not null.
        if (vdFriendlyId != null) {
            TextView vd = new TextView(requireContext());
            vd.setText(vdFriendlyId);
            content.addView(vd);
        }
        return content;
    }
}
