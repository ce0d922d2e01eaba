package com.mirotra.customer.core.common.adapters;

/**
 * Selection is reported by adapter position, not by item id.
 */
public interface OnItemSelectedListener {

    /** When an item is clicked, position is reported. */
    void onSelected(int position);

}
