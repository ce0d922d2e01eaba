/*
 * Holds a zone's polygon and tests whether a point lies inside it; findZone uses that test to pick
 * a zone from a list.
 */
package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.misc.PosLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * A delivery zone: a polygon of points.
 */
public class DeliveryZoneDto implements java.io.Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("polygon")
    public List<PosLocation> polygon = new ArrayList<>();

    /**
     * Returns null for a null location or list, or when no zone holds the point; with overlapping
     * zones the first in list order wins.
     */
    public static DeliveryZoneDto findZone(PosLocation location, List<DeliveryZoneDto> zones) {
        if (location == null || zones == null) {
            return null;
        }
        for (DeliveryZoneDto zone : zones) {
            if (zone.contains(location)) {
                return zone;
            }
        }
        return null;
    }

    public boolean contains(PosLocation p) {
        if (polygon == null || polygon.size() < 3) {
            return false;
        }
        boolean inside = false;
        // Ray casting: j trails i, so each pass takes one edge, the last one closing back to the
        // first point; each edge crossed by a ray from p toward higher latitude flips inside.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            PosLocation a = polygon.get(i);
            PosLocation b = polygon.get(j);
            // Example: square (0,0),(0,10),(10,10),(10,0) as latitude, longitude with p = (5,5):
            // two edges straddle longitude 5, crossing at latitude 0 and 10; only 10 lies above 5,
            // so one flip gives true. The straddle test keeps the divisor from being zero.
            if ((a.longitude > p.longitude) != (b.longitude > p.longitude)
                    && p.latitude < (b.latitude - a.latitude) * (p.longitude - a.longitude) / (b.longitude - a.longitude) + a.latitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
