/*
 * Gson model of the courier data nested as driverDetails, then driverLocation, then coordinate;
 * any level may be absent and come back null, so readers must check each step. Latitude and
 * longitude are boxed, so a missing value stays null instead of 0.
 */
package com.mirotra.customer.core.order.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * Delivery details of an order: the courier and their last known position.
 */
public class OrderDeliveryDetailDto {
    @SerializedName("driverDetails")
    public DriverDetails driverDetails;

    public static class DriverDetails {
        @SerializedName("name")
        public String name;
        @SerializedName("driverLocation")
        public DriverLocation driverLocation;

        public static class DriverLocation {
            @SerializedName("coordinate")
            public Coordinate coordinate;

            public static class Coordinate {
                @SerializedName("latitude")
                public Double latitude;
                @SerializedName("longitude")
                public Double longitude;
            }
        }
    }
}
