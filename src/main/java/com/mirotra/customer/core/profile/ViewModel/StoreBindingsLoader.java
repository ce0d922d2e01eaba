package com.mirotra.customer.core.profile.ViewModel;

import al.p_2;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.entity.StoreEntity;

import tm.e_2;

import zk.l_2;

/**
 * Loads stores for the tracked store through the store service, always with the arguments 0 and 1.
 */
final class StoreBindingsLoader extends p_2 implements l_2 {
    public static final StoreBindingsLoader INSTANCE = new StoreBindingsLoader();

    public final e_2 loadStores(StoreEntity trackedStore) {
        return Application.getInstance().getStoreService().loadStores(trackedStore, 0, 1);
    }

    @Override
    public Object invoke(Object p1) {
        return loadStores((StoreEntity) p1);
    }

    StoreBindingsLoader() {
        super(1);
    }
}
