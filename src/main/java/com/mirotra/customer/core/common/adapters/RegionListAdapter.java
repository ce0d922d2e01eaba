/*
 * Shows regions as rows with a check mark on at most one selected row, and reports taps to an
 * OnItemSelectedListener. setRegions replaces the list and finds the selected row by region id. A
 * tap moves the selection, redraws only the old and new rows, and passes the new position to the
 * listener. Stable item ids are derived from each region id's hashCode.
 */
package com.mirotra.customer.core.common.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.store.network.dtos.RegionDto;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.List;

public class RegionListAdapter extends RecyclerView.Adapter<RegionListAdapter.RegionViewHolder> {
    private List<RegionDto> regions;
    private Integer selectedPosition;

    private OnItemSelectedListener listener;

    public RegionListAdapter(OnItemSelectedListener listener) {
        this.listener = listener;
        setHasStableIds(true);
    }

    private void onRegionClicked(RegionViewHolder holder, View v) {
        selectPosition(holder.getAdapterPosition());
    }

    private void selectPosition(int position) {
        // On the first selection there is no old row; otherwise the old row is redrawn so its
        // check mark disappears.
        if (selectedPosition != null) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        if (listener != null) {
            listener.onSelected(selectedPosition);
        }
    }

    @Nullable
    public RegionDto getRegion(int position) {
        // Positions at or past the end of the list, or a null list, give null instead of throwing.
        return regions != null && regions.size() > position ? regions.get(position) : null;
    }

    public void bindRegionView(RegionViewHolder holder, int position) {
        RegionDto region = getRegion(position);
        if (region != null) {
            holder.titleView.setText(region.name);

            // selectedPosition is an Integer, and comparing it with the int position unboxes it,
            // so this compares values after the null check.
            holder.checkIcon.setVisibility(selectedPosition != null && selectedPosition == position ? View.VISIBLE : View.GONE);

            // The click listener reads the holder's current adapter position at tap time, so a row
            // that has moved still reports its new position.
            holder.itemView.setOnClickListener(v -> onRegionClicked(holder, v));
        }
    }

    @Override
    public int getItemCount() {
        return regions != null ? regions.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        RegionDto region = getRegion(position);
        // Stable ids require distinct values, and two region ids with equal hash codes would share
        // one. A row with no region gets -1.
        return region != null ? region.id.hashCode() : -1;
    }

    @NonNull
    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.common_li_title_checkmark, parent, false);
        return new RegionViewHolder(v);
    }

    public void setRegions(List<RegionDto> regions, final String selectedRegionId) {
        this.regions = regions;
        // The old selection is cleared first, so an id that isn't found leaves no row checked. For
        // example, with ids a, b and c and selected id b, the selection becomes 1.
        this.selectedPosition = null;

        if (selectedRegionId != null && regions != null && !regions.isEmpty()) {
            for (int i = 0; i < regions.size(); ++i) {
                if (selectedRegionId.equals(regions.get(i).id)) {
                    this.selectedPosition = i;
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RegionViewHolder holder, int position) {
        bindRegionView(holder, position);
    }

    /**
     * Holds the title and check-mark views of one region row, looked up in bindViews.
     */
    static class RegionViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView checkIcon;

        RegionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bindViews() {
            titleView = (TextView) findView(R.id.common_li_title);
            checkIcon = (ImageView) findView(R.id.common_li_icon);
        }
    }
}
