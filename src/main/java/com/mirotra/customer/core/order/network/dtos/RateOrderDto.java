/*
 * Immutable request body for rateOrder; the constructor accepts any Integer, including null, with
 * no range check.
 */
package com.mirotra.customer.core.order.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * A rating (1..5) of an order.
 */
public class RateOrderDto {
    @SerializedName("rating")
    public final Integer rating;

    public RateOrderDto(Integer rating) {
        this.rating = rating;
    }
}
