package com.mirotra.customer.core.store.entity;

import com.mirotra.customer.core.common.application.Application;

/**
 * The store the customer tracks (the selected one). refresh reloads it from the session.
 */
public class StoreEntity {
    public String storeId;

    public StoreEntity(String storeId) {
        this.storeId = storeId;
    }

    public void refresh() {
        String selected = Application.getInstance().getSessionManager().getStoreId();
        if (selected != null && !selected.isEmpty()) {
            storeId = selected;
        }
    }
}
