/*
 * Lists fixed tip percentages as tappable rows and marks the one passed to newInstance. A tap
 * passes the chosen percentage to the holder's presenter through onTipChanged and closes the
 * screen.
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

import com.mirotra.customer.core.order.presenters.OrderHistoryView;
import com.yumasoft.ypos.sushismile.customer.R;

import java.math.BigDecimal;

/**
 * Service tip choice in percent; the current one is marked, a tap hands the choice to the
 * presenter and closes the screen.
 */
public class TipSelectionFragment extends Fragment {
    /**
     * The offered percentages, in display order.
     */
    private static final int[] TIPS = {0, 5, 10, 15};

    public static TipSelectionFragment newInstance(Integer tip) {
        Bundle args = new Bundle();
        // A null tip is stored as 0, so the first row is marked.
        args.putInt("tip", tip != null ? tip : 0);
        TipSelectionFragment fragment = new TipSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int current = requireArguments().getInt("tip");
        LinearLayout content = Panels.panel(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        for (int tip : TIPS) {
            TextView row = new TextView(requireContext());
            row.setTextSize(18);
            row.setPadding(0, padding, 0, padding);
            // Only the row equal to the current tip uses the selected string; a current tip of 7
            // matches none, so no row is marked.
            row.setText(getString(tip == current ? R.string.tip_selected : R.string.tip_percent, tip));
            row.setOnClickListener(v -> {
                OrderHistoryView presenter = OrderHolderFragment.presenterOf(this);
                // The percentage goes as a whole BigDecimal, e.g. 10 becomes 10; each row's lambda
                // captures its own tip value.
                if (presenter != null) presenter.onTipChanged(BigDecimal.valueOf(tip));
                getParentFragmentManager().popBackStack();
            });
            content.addView(row);
        }
        return content;
    }
}
