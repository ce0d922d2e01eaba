package com.mirotra.customer.core.profile.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.base.network.PosBaseResponse;

/**
 * Server reply carrying the loyalty points balance: {"result": {"value": ...}}.
 */
public class PointsResponse<T> extends PosBaseResponse<PointsResponse.Points<T>> {

    public static class Points<T> {
        @SerializedName("value")
        public T value;
    }
}
