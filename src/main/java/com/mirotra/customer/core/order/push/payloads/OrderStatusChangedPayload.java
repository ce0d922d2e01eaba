package com.mirotra.customer.core.order.push.payloads;

import com.google.gson.annotations.SerializedName;

/**
 * Data of an order-status push: which order changed and its new status.
 */
public class OrderStatusChangedPayload {
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("status")
    public Integer status;

    public OrderStatusChangedPayload() {
    }

    public OrderStatusChangedPayload(String orderId, Integer status) {
        this.orderId = orderId;
        this.status = status;
    }
}
