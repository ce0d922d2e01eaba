package com.mirotra.customer.core.order.presenters;

/**
 * Told when a presenter request (e.g. a rating) starts and when it has finished, either way.
 */
public interface OrderCallback {

    void onStart();

    void onFinish();
}
