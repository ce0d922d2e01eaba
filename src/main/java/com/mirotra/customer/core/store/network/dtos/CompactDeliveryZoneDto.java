/*
 * Turns delivery zones whose polygon arrives packed in one string into DeliveryZoneDto objects,
 * whose point lists DeliveryZoneDto.contains can test.
 */
package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.misc.PosLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * A delivery zone as the tenant zones request sends it: the polygon as "lat,lng;lat,lng;...".
 */
public class CompactDeliveryZoneDto {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("polygon")
    public String polygon;

    public static List<DeliveryZoneDto> toDeliveryZones(List<CompactDeliveryZoneDto> zones, boolean decodePolygons) {
        List<DeliveryZoneDto> result = new ArrayList<>();
        // A null list gives an empty result, not null.
        if (zones == null) {
            return result;
        }
        for (CompactDeliveryZoneDto compact : zones) {
            DeliveryZoneDto zone = new DeliveryZoneDto();
            zone.id = compact.id;
            zone.name = compact.name;
            // When decoding is off or the polygon is null, the zone keeps its empty point list, so
            // contains reports false for it.
            if (decodePolygons && compact.polygon != null) {
                for (String point : compact.polygon.split(";")) {
                    String[] latLng = point.trim().split(",");
                    // A segment without exactly one comma is skipped; "1.5,2;3,4" gives two
                    // points, and a part that is not a number throws NumberFormatException out of
                    // the whole call.
                    if (latLng.length == 2) {
                        zone.polygon.add(new PosLocation(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())));
                    }
                }
            }
            result.add(zone);
        }
        return result;
    }
}
