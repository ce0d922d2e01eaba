package com.mirotra.customer.core.profile.ViewModel;

import al.p_2;

import com.mirotra.customer.core.store.entity.StoreEntity;

import zk.l_2;

/**
 * Refreshes the store in place and returns the same instance, so later steps see the refreshed
 * store.
 */
final class StoreRefreshMapper extends p_2 implements l_2 {
    public static final StoreRefreshMapper INSTANCE = new StoreRefreshMapper();

    public final StoreEntity map(StoreEntity store) {
        store.refresh();
        return store;
    }

    @Override
    public Object invoke(Object p1) {
        return map((StoreEntity) p1);
    }

    StoreRefreshMapper() {
        super(1);
    }
}
