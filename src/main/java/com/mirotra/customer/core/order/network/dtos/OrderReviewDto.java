package com.mirotra.customer.core.order.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * The customer's review of an order.
 */
public class OrderReviewDto {
    @SerializedName("comment")
    public String comment;
    @SerializedName("rating")
    public Float rating;
}
