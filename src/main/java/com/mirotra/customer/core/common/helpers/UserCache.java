/*
 * A key-value map kept only in memory; every method locks the instance, and get returns null for
 * an absent key or a stored null.
 */
package com.mirotra.customer.core.common.helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory data of the signed-in user, dropped on logout.
 */
public class UserCache {
    private final Map<String, Object> values = new HashMap<>();

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}
