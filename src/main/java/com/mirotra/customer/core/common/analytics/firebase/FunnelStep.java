package com.mirotra.customer.core.common.analytics.firebase;

/**
 * Checkout funnel steps reported to analytics.
 */
public enum FunnelStep {
    FUNNEL_STEP_ORDER_TYPE,
    FUNNEL_STEP_TABLE,
    FUNNEL_STEP_ADDRESS,
    FUNNEL_STEP_DATE,
    FUNNEL_STEP_PAYMENT_INFO
}
