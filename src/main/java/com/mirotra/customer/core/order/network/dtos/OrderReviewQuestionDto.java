package com.mirotra.customer.core.order.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * A question of a store's order review.
 */
public class OrderReviewQuestionDto {
    @SerializedName("questionId")
    public String questionId = "";
    @SerializedName("text")
    public String text;
}
