/*
 * Keeps a list of listeners per order id and hands each status payload to the listeners of that
 * order, always on the main thread. Map access is synchronized on the singleton, while delivery
 * runs outside the lock on a copy of the list.
 */
package com.mirotra.customer.core.common.push;

import android.os.Handler;
import android.os.Looper;

import com.mirotra.customer.core.order.push.payloads.OrderStatusChangedPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes order status pushes to the screens that watch that order.
 */
public final class PushRegistry {
    private static final PushRegistry INSTANCE = new PushRegistry();

    /**
     * Keyed by order id. An entry exists only while its list is non-empty, because removeListener
     * drops lists that become empty.
     */
    private final Map<String, List<OrderStatusListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OrderStatusListener {
        void onOrderStatusChanged(OrderStatusChangedPayload payload);
    }

    private PushRegistry() {
    }

    public static PushRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Adding the same listener twice for one order is ignored, so a single removeListener call
     * fully detaches it.
     */
    public synchronized void addListener(String orderId, OrderStatusListener listener) {
        List<OrderStatusListener> list = listeners.get(orderId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(orderId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removing an unknown order id or a listener that is not registered changes nothing.
     */
    public synchronized void removeListener(String orderId, OrderStatusListener listener) {
        List<OrderStatusListener> list = listeners.get(orderId);
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                listeners.remove(orderId);
            }
        }
    }

    public void dispatch(final OrderStatusChangedPayload payload) {
        // Payloads with no order id, or for orders nobody watches, are dropped silently.
        if (payload == null || payload.orderId == null) return;
        final List<OrderStatusListener> targets;
        synchronized (this) {
            List<OrderStatusListener> list = listeners.get(payload.orderId);
            if (list == null) return;
            // The copy lets listeners add or remove themselves during delivery without a
            // ConcurrentModificationException, and keeps the lock free while callbacks run.
            targets = new ArrayList<>(list);
        }
        Runnable deliver = () -> {
            for (OrderStatusListener listener : targets) {
                listener.onOrderStatusChanged(payload);
            }
        };
        // On the main thread, listeners run at once. From any other thread, delivery is posted to
        // the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            mainHandler.post(deliver);
        }
    }
}
