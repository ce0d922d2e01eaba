/*
 * A singleton usable wherever a Kotlin Function1 is expected. invoke casts its argument to
 * StoreEntity and delegates to loadStores, which asks the application's store service.
 */
package com.mirotra.customer.core.profile.ViewModel;

import kotlin.jvm.internal.Lambda;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.entity.StoreEntity;

import rx.Observable;

import kotlin.jvm.functions.Function1;

/**
 * Loads stores for the tracked store through the store service, always with the arguments 0 and 1.
 */
final class StoresLoader extends Lambda implements Function1 {
    public static final StoresLoader INSTANCE = new StoresLoader();

    public final Observable loadStores(StoreEntity trackedStore) {
        return Application.getInstance().getStoreService().loadStores(trackedStore, 0, 1);
    }

    @Override
    public Object invoke(Object p1) {
        // An argument of any other type fails the cast with ClassCastException.
        return loadStores((StoreEntity) p1);
    }

    StoresLoader() {
        // 1 is the arity reported through the Lambda base.
        super(1);
    }
}
