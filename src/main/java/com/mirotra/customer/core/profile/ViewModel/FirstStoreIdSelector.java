/*
 * Picks one store id from a list of stores as the last map step of ProfileViewModel's
 * tracked-store chain, and the bindings lookup then uses that id.
 */
package com.mirotra.customer.core.profile.ViewModel;

import kotlin.jvm.internal.Lambda;

import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.List;

import kotlin.jvm.functions.Function1;

final class FirstStoreIdSelector extends Lambda implements Function1 {
    public static final FirstStoreIdSelector INSTANCE = new FirstStoreIdSelector();

    // Id of the first store that has a location, or an empty string when there is none.
    public final String select(List<StoreLessDto> storesList) {
        StoreLessDto store = null;
        for (StoreLessDto candidate : storesList) {
            if (candidate.getLocation() != null) {
                store = candidate;
                break;
            }
        }
        // The search stops at the first store with a location. If that store has a null id, the
        // result is empty even when a later store has an id; e.g. [no location, located with null
        // id, located with "7"] gives "".
        String storeId = store != null ? store.id : null;
        return storeId == null ? "" : storeId;
    }

    @Override
    public Object invoke(Object p1) {
        return select((List) p1);
    }

    FirstStoreIdSelector() {
        super(1);
    }
}
