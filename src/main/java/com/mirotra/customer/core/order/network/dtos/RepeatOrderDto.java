package com.mirotra.customer.core.order.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * Asks the server to make a new current order from a past one.
 */
public class RepeatOrderDto {
    @SerializedName("orderId")
    public final String orderId;

    public RepeatOrderDto(String orderId) {
        this.orderId = orderId;
    }
}
