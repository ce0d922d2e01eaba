/*
 * A mutable pair of public double fields with plain getters. The constructor does no range check,
 * so any double, even NaN, is stored as given.
 */
package com.mirotra.customer.core.common.misc;

import java.io.Serializable;

/**
 * A point on the map in degrees.
 */
public class PosLocation implements Serializable {
    public double latitude;
    public double longitude;

    public PosLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
