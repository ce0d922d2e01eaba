// Stand-in for Yandex MapKit (com.yandex.mapkit.MapKitFactory), which no registry here serves.
// Only the members the app calls; it records the key and the initialisation instead of talking to Yandex.
package com.yandex.mapkit;

import android.content.Context;

public final class MapKitFactory {
    private static String apiKey;
    private static MapKit instance;

    private MapKitFactory() {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new MapKit(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static MapKit getInstance() {
        if (instance == null) {
            throw new UnsatisfiedLinkError("MapKitFactory.initialize() was not called");
        }
        return instance;
    }
}
