// Stand-in for Yandex MapKit (com.yandex.mapkit.MapKit): records start/stop calls only.
package com.yandex.mapkit;

import android.content.Context;

public class MapKit {
    private final Context context;
    private int startCount;
    private boolean started;

    MapKit(Context context) {
        this.context = context;
    }

    public void onStart() {
        startCount++;
        started = true;
    }

    public void onStop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * MapKit has no such getter; this stub counts onStart calls.
     */
    public int getStartCount() {
        return startCount;
    }

    public Context getContext() {
        return context;
    }
}
