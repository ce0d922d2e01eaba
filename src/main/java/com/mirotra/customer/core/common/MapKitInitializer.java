/*
 * Sets the MapKit API key from the application config and initializes MapKit once. Later calls
 * return at once because a static flag is set, but only after both MapKit calls have returned.
 */
package com.mirotra.customer.core.common;

import android.content.Context;

import com.yandex.mapkit.MapKitFactory;
import com.mirotra.customer.core.common.application.Application;

public final class MapKitInitializer {

    public static final MapKitInitializer INSTANCE = new MapKitInitializer();

    private MapKitInitializer() {
        // Singleton
    }

    private static boolean initialized = false;

    public static final void initialize(Context context) {
        if (initialized) {
            return;
        }

        MapKitFactory.setApiKey(Application.getInstance().getConfig().getMapKitApiKey());
        MapKitFactory.initialize(context);

        initialized = true;
    }

}
