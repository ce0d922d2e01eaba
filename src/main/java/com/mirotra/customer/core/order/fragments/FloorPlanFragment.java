/*
 * Lists the tables of the store's floor plans as tappable rows, loaded from the Listener that
 * OrderHolderFragment.presenterOf returns. onViewCreated starts reloadTables, which subscribes to
 * the listener's floor plan stream. showTables redraws the title and one row per table from the
 * result, and a tap reports the table and pops the back stack. onDestroyView ends the shared
 * subscription and clears tablesView, so a result that arrives later draws nothing.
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

import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.common.network.dtos.TableDto;
import com.mirotra.customer.core.common.views.floorplan.FloorPlan;
import com.mirotra.customer.core.common.views.floorplan.FloorPlanTable;
import com.mirotra.customer.core.store.network.dtos.FloorPlanDto;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.List;

import rx.Single;
import rx.Subscription;

/**
 * The tables of the store's floor plans; a tap picks the table for the order and closes the
 * screen.
 */
public class FloorPlanFragment extends Fragment {

    public interface Listener {
        /**
         * Delegates by default, so a listener that overrides only getFloorPlans serves both
         * methods.
         */
        default Single getFloorPlanStream() {
            return getFloorPlans();
        }

        default Single getFloorPlans() {
            // The default stream fails, and reloadTables turns that into a screen showing only the
            // title.
            return Single.error(new NotSupportedException());
        }

        default void onTableSelected(FloorPlanTable table, TableDto tableDto) {
        }

        default void onTableSelected(FloorPlan floorPlan, TableDto table) {
        }
    }

    private LinearLayout tablesView;
    private Subscription subscription;

    public static FloorPlanFragment newInstance(String title, boolean openFromMenu) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("open_from_menu", openFromMenu);
        FloorPlanFragment fragment = new FloorPlanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setBackgroundColor(Color.WHITE);
        tablesView = new LinearLayout(requireContext());
        tablesView.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        tablesView.setPadding(padding, padding, padding, padding);
        scroll.addView(tablesView);
        return scroll;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reloadTables();
    }

    public void reloadTables() {
        Listener listener = OrderHolderFragment.presenterOf(this);
        if (tablesView == null || listener == null) return;
        // Ends the previous load so that only the newest result redraws the list.
        if (subscription != null) subscription.unsubscribe();
        Single stream = listener.getFloorPlanStream();
        if (stream == null) return;
        // The result is treated as a list of any element type; showTables keeps only the
        // FloorPlanDto entries.
        subscription = stream.subscribe(result -> showTables(listener, (List<?>) result),
                error -> {
                    Logger.logError((Throwable) error);
                    // A failed load is logged and then drawn like a null list: the title alone.
                    showTables(listener, null);
                });
    }

    private void showTables(Listener listener, List<?> floorPlans) {
        if (tablesView == null) return;
        // Each call redraws from scratch, so a reload replaces the rows instead of adding to them.
        tablesView.removeAllViews();
        TextView title = new TextView(requireContext());
        title.setTextSize(20);
        title.setText(requireArguments().getString("title"));
        tablesView.addView(title);
        if (floorPlans == null) return;
        for (Object plan : floorPlans) {
            // Entries that are not FloorPlanDto, and plans whose tables list is null, are skipped
            // while the other plans still show.
            if (!(plan instanceof FloorPlanDto) || ((FloorPlanDto) plan).tables == null) continue;
            for (TableDto table : ((FloorPlanDto) plan).tables) {
                addTable(listener, table);
            }
        }
    }

    private void addTable(Listener listener, TableDto table) {
        TextView row = new TextView(requireContext());
        row.setTextSize(18);
        // Falls back to the table id when the table has no name.
        row.setText(table.name != null ? table.name : table.tableId);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        row.setPadding(0, padding, 0, padding);
        row.setOnClickListener(v -> {
            // The cast to FloorPlan selects the (FloorPlan, TableDto) overload; a bare null would
            // match both overloads and not compile.
            listener.onTableSelected((FloorPlan) null, table);
            getParentFragmentManager().popBackStack();
        });
        tablesView.addView(row);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) subscription.unsubscribe();
        tablesView = null;
    }
}
