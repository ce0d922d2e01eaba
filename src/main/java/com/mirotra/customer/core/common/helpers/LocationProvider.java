/*
 * Answers location queries from a point picked in the app, falling back to the newest fix the
 * system providers already hold. No new fix is ever requested, so the answer can be stale or null.
 * setLastLocation is called by the location picker on delivery, and from then on the picked point
 * takes priority over device data for as long as this object lives.
 */
package com.mirotra.customer.core.common.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.mirotra.customer.core.common.misc.PosLocation;

/**
 * The user's last known position: the location last picked in the app, else the device's last
 * fix when location permission is granted. Null when neither is known.
 */
public class LocationProvider {
    private final Context context;
    private PosLocation pickedLocation;

    public LocationProvider(Context context) {
        this.context = context;
    }

    public void setLastLocation(PosLocation location) {
        pickedLocation = location;
    }

    public PosLocation getLastLocation() {
        if (pickedLocation != null) {
            return pickedLocation;
        }
        // Either fine or coarse permission is enough. With neither, null is returned and
        // LocationManager is never touched.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the newest timestamp wins
            // regardless of accuracy. A network fix one minute old beats a GPS fix ten minutes
            // old.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Permission can be revoked between the check and the call, which shows up as a
            // SecurityException.
            return null;
        }
        return best != null ? new PosLocation(best.getLatitude(), best.getLongitude()) : null;
    }
}
