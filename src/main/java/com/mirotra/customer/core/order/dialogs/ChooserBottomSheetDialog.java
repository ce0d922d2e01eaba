/*
 * Builds a bottom sheet in code from a list of ChooserItem values, one TextView row per item.
 * newInstance stores the list in the items field before the sheet is shown. onCreateView reads
 * that list once to build the rows, and each row's click goes to onItemClicked with the item and
 * its position. onItemClicked looks up the presenter through OrderHolderFragment.presenterOf to
 * decide where the tap goes.
 */
package com.mirotra.customer.core.order.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mirotra.customer.core.common.misc.ChooserItem;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
import com.mirotra.customer.core.order.presenters.OrderHistoryView;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sheet with one row per chooser item. A tap goes to the presenter's chooser listener with the
 * row index (the presenter decides whether the sheet closes); without one, the item's own action
 * runs and the sheet closes.
 */
public class ChooserBottomSheetDialog extends BottomSheetDialogFragment {
    /**
     * Starts empty, so newInstance(null) gives a sheet with no rows instead of a null list in
     * onCreateView.
     */
    private List<ChooserItem> items = new ArrayList<>();

    public static ChooserBottomSheetDialog newInstance(List<ChooserItem> items) {
        ChooserBottomSheetDialog dialog = new ChooserBottomSheetDialog();
        if (items != null) dialog.items = items;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The items hold callbacks and can't be restored: a recreated sheet closes at once.
        if (savedInstanceState != null) dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        list.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < items.size(); i++) {
            ChooserItem item = items.get(i);
            // Copied into an effectively final local so the click lambda captures this row's own
            // index, for example 2 for the third row.
            int which = i;
            TextView row = new TextView(requireContext());
            row.setTextSize(18);
            row.setPadding(0, padding, 0, padding);
            row.setText(item.getTitle());
            // A disabled row is still shown but does not fire its click listener.
            row.setEnabled(item.enabled);
            // An icon id of 0 means no icon, so the text keeps its start edge.
            if (item.getIcon() != 0) {
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
                row.setCompoundDrawablePadding(padding);
            }
            row.setOnClickListener(v -> onItemClicked(item, which));
            list.addView(row);
        }
        return list;
    }

    private void onItemClicked(ChooserItem item, int which) {
        DialogInterface dialog = getDialog();
        // With no dialog the sheet is already gone, so the tap is dropped.
        if (dialog == null) return;
        OrderHistoryView presenter = OrderHolderFragment.presenterOf(this);
        // presenterOf can return null, and a presenter can return no chooser listener; both cases
        // fall back to the item's own action.
        DialogInterface.OnClickListener listener = presenter != null ? presenter.getChooserClickListener() : null;
        if (listener != null) {
            listener.onClick(dialog, which);
        } else {
            if (item.getAction() != null) item.getAction().call(dialog);
            dismissAllowingStateLoss();
        }
    }
}
