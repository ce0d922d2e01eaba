/*
 * Builds the shared container for the small order screens: a vertical LinearLayout with a white
 * background and equal padding on every side, taken from the order_s_padding dimension.
 */
package com.mirotra.customer.core.order.fragments;

import android.graphics.Color;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.yumasoft.ypos.sushismile.customer.R;

/** The white, padded vertical panel the holder's small screens are built in. */
final class Panels {

    private Panels() {
    }

    /**
     * The fragment must be attached, because requireContext throws IllegalStateException
     * otherwise; each call returns a new layout.
     */
    static LinearLayout panel(Fragment fragment) {
        LinearLayout content = new LinearLayout(fragment.requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = fragment.getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        content.setPadding(padding, padding, padding, padding);
        return content;
    }
}
