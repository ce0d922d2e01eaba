/*
 * A process-wide bus reached through one static instance. Listeners register per event type, and
 * post copies the registration list under the lock, then calls matching listeners outside it, so a
 * listener may register or unregister during delivery and the change applies from the next post.
 */
package com.mirotra.customer.core.common.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide bus for order events. Listeners are called on the posting thread, in registration
 * order.
 */
public class OrderEvents {

    public static final int ORDER_EDITED = 1;
    public static final int STORE_CHANGED = 2;

    public interface Listener {
        void onEvent(int eventType, Object... args);
    }

    private static final OrderEvents INSTANCE = new OrderEvents();

    private final List<Registration> registrations = new ArrayList<>();

    public static OrderEvents getInstance() {
        return INSTANCE;
    }

    /**
     * Duplicates are kept: the same listener registered twice for one type is called twice per
     * post.
     */
    public synchronized void register(Listener listener, int eventType) {
        registrations.add(new Registration(listener, eventType));
    }

    public synchronized void unregister(Listener listener) {
        // Walks backwards so that removing an entry does not skip the next one; it drops every
        // registration of this listener, compared by identity, whatever its event type.
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener) {
                registrations.remove(i);
            }
        }
    }

    public void post(int eventType, Object... args) {
        List<Registration> current;
        synchronized (this) {
            current = new ArrayList<>(registrations);
        }
        for (Registration registration : current) {
            if (registration.eventType == eventType) {
                registration.listener.onEvent(eventType, args);
            }
        }
    }

    private static final class Registration {
        final Listener listener;
        final int eventType;

        Registration(Listener listener, int eventType) {
            this.listener = listener;
            this.eventType = eventType;
        }
    }
}
