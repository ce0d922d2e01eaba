package com.mirotra.customer.core.order.vo;

/**
 * Fixed "in N minutes" choices for the order time. Only mode 1 entries are offered as choices.
 */
public enum DeliveryDelay {
    IN_15_MIN(1, 15 * 60_000L),
    IN_30_MIN(1, 30 * 60_000L),
    IN_45_MIN(1, 45 * 60_000L),
    IN_60_MIN(1, 60 * 60_000L);

    private final int mode;
    private final long delayAmountMs;

    DeliveryDelay(int mode, long delayAmountMs) {
        this.mode = mode;
        this.delayAmountMs = delayAmountMs;
    }

    public int getMode() {
        return mode;
    }

    public long getDelayAmountMs() {
        return delayAmountMs;
    }
}
