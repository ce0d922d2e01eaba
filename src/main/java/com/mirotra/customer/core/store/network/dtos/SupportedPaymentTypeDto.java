package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.dtos.OrderDto;

/**
 * A payment type a store accepts, and whether it is on.
 */
public class SupportedPaymentTypeDto {
    @SerializedName("paymentType")
    public OrderDto.PaymentType paymentType;
    @SerializedName("isEnabled")
    public boolean isEnabled;
}
