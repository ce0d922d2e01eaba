package com.mirotra.customer.core.common.models;

/**
 * Payment processor of a store; DISABLED_PROCESSOR means no online payment.
 */
public enum PaymentProcessorType {
    DISABLED_PROCESSOR,
    WEB_PAYMENT_PROCESSOR
}
