package com.mirotra.customer.core.order.activities;

import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.base.activities.HostActivity;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;

/**
 * A past order (the order holder in history mode) over the order history: the screen ends by
 * finishing this activity, which returns to the list.
 */
public class HistoryOrderActivity extends HostActivity {
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_STORE_ID = "store_id";

    @Override
    protected Fragment createFragment() {
        return OrderHolderFragment.newInstance(getIntent().getStringExtra(EXTRA_ORDER_ID),
                getIntent().getStringExtra(EXTRA_STORE_ID), 0, false, null, false);
    }
}
