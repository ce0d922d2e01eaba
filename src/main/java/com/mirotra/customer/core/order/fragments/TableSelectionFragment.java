package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;

/**
 * Table choice opened from the floor plan; leaving it makes the holder reload the floor plan's
 * tables.
 */
public class TableSelectionFragment extends FloorPlanFragment {

    public static TableSelectionFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        TableSelectionFragment fragment = new TableSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
