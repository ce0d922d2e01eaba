package com.mirotra.customer.core.order.network.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One status an order went through, with its time.
 */
public class OrderStatusChangeDto {
    @SerializedName("created")
    public Date created;
    @SerializedName("status")
    public String status;
}
