package com.mirotra.customer.core.common.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds the row's views once, from the constructor, through bindViews().
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    protected abstract void bindViews();

    protected View findView(int id) {
        return itemView.findViewById(id);
    }
}
