/*
 * Keeps orders on the device in two layers: a memory map filled lazily from shared preferences,
 * where each order is stored as JSON under "order." plus its id, and a separate preference that
 * holds the current order id. Readers always get a JSON round-trip copy, so edits reach storage
 * only through saveOrder, and addOrderItem and removeOrderItems follow that load, change and save
 * cycle. Every access to the map happens inside a method synchronized on the repository. Removing
 * an order also clears the current id when it pointed at that order.
 */
package com.mirotra.customer.core.order.model;

import com.mirotra.customer.core.common.helpers.SharedPrefs;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The orders kept on the device (in memory and as Gson JSON in the shared preferences), and which
 * one is the current order.
 */
public class OrderRepository {
    private static final String KEY_ORDER = "order.";
    private static final String KEY_CURRENT = "order.current";

    /**
     * Cache of stored copies keyed by order id; entries are added on first read or on save and are
     * never handed out directly.
     */
    private final Map<String, OrderDto> orders = new HashMap<>();

    public synchronized OrderDto getLocalOrder(String orderId) {
        if (orderId == null) {
            return null;
        }
        OrderDto order = orders.get(orderId);
        if (order == null) {
            String json = SharedPrefs.getString(KEY_ORDER + orderId, null);
            if (json == null) {
                return null;
            }
            order = JsonUtils.fromJson(json, OrderDto.class);
            orders.put(orderId, order);
        }
        // Returning a copy keeps callers from changing the cached order in place, so changes must
        // go back through saveOrder.
        return copy(order);
    }

    public synchronized void saveOrder(OrderDto order) {
        if (order == null || order.orderId == null) {
            return;
        }
        // The caller's order is copied before newStoreId is cleared, so the caller's object keeps
        // its newStoreId while what is cached and written here has none.
        OrderDto stored = copy(order);
        stored.newStoreId = null;
        orders.put(order.orderId, stored);
        SharedPrefs.putString(KEY_ORDER + order.orderId, JsonUtils.toJson(stored));
    }

    public synchronized void removeOrder(String orderId) {
        if (orderId == null) {
            return;
        }
        orders.remove(orderId);
        SharedPrefs.remove(KEY_ORDER + orderId);
        // Clears the current id only when it named this order; any other current id is left alone.
        if (orderId.equals(getCurrentOrderId())) {
            setCurrentOrderId(null);
        }
    }

    public synchronized void addOrderItem(OrderItem item, String orderId) {
        OrderDto order = getLocalOrder(orderId);
        if (order == null) {
            return;
        }
        if (order.orderItems == null) {
            order.orderItems = new ArrayList<>();
        }
        // Replaces the first line with the same non-null orderItemId, else appends: with lines a
        // and b, an item with id b takes index 1, while an item whose id is null is always
        // appended.
        boolean replaced = false;
        for (int i = 0; i < order.orderItems.size(); i++) {
            if (item.orderItemId != null && item.orderItemId.equals(order.orderItems.get(i).orderItemId)) {
                order.orderItems.set(i, item);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            order.orderItems.add(item);
        }
        saveOrder(order);
    }

    public synchronized void removeOrderItems(List<String> orderItemIds, String orderId) {
        OrderDto order = getLocalOrder(orderId);
        if (order == null || order.orderItems == null) {
            return;
        }
        List<OrderItem> kept = new ArrayList<>();
        for (OrderItem item : order.orderItems) {
            // Keeps every line whose id is not in the list, so unknown ids are ignored and a line
            // with a null id survives unless the list itself holds null.
            if (!orderItemIds.contains(item.orderItemId)) {
                kept.add(item);
            }
        }
        order.orderItems = kept;
        saveOrder(order);
    }

    public Calendar getCurrentTime() {
        return Calendar.getInstance();
    }

    /**
     * Returns the ids of non-gift lines whose menuItemId is not among the menu's MenuItemDto
     * entries, and entries of other types are skipped. With a null menu every non-gift line counts
     * as invalid, and a missing order gives an empty list.
     */
    public List<String> findInvalidItems(List menu, String orderId) {
        List<String> invalid = new ArrayList<>();
        OrderDto order = getLocalOrder(orderId);
        if (order == null || order.orderItems == null) {
            return invalid;
        }
        Set<String> menuIds = new HashSet<>();
        if (menu != null) {
            for (Object entry : menu) {
                if (entry instanceof MenuItemDto) {
                    menuIds.add(((MenuItemDto) entry).menuItemId);
                }
            }
        }
        for (OrderItem item : order.orderItems) {
            if (!item.isGift && !menuIds.contains(item.menuItemId)) {
                invalid.add(item.orderItemId);
            }
        }
        return invalid;
    }

    public String getCurrentOrderId() {
        return SharedPrefs.getString(KEY_CURRENT, null);
    }

    public void setCurrentOrderId(String orderId) {
        if (orderId == null) {
            SharedPrefs.remove(KEY_CURRENT);
        } else {
            SharedPrefs.putString(KEY_CURRENT, orderId);
        }
    }

    /**
     * Deep copy through a JSON round trip, so nested lists and objects are not shared with the
     * original.
     */
    private static OrderDto copy(OrderDto order) {
        return JsonUtils.fromJson(JsonUtils.toJson(order), OrderDto.class);
    }
}
