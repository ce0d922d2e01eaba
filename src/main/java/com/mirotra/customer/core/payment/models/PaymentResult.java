package com.mirotra.customer.core.payment.models;

/**
 * The outcome of the payment screen for an order.
 */
public class PaymentResult {
    public final String orderId;
    public final boolean success;

    public PaymentResult(String orderId, boolean success) {
        this.orderId = orderId;
        this.success = success;
    }
}
