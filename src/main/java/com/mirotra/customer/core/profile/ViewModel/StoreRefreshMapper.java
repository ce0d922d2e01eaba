/*
 * Map step in ProfileViewModel's tracked-store chain. It calls refresh on the StoreEntity and
 * passes that same instance on to the stores loader.
 */
package com.mirotra.customer.core.profile.ViewModel;

import kotlin.jvm.internal.Lambda;

import com.mirotra.customer.core.store.entity.StoreEntity;

import kotlin.jvm.functions.Function1;

final class StoreRefreshMapper extends Lambda implements Function1 {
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
