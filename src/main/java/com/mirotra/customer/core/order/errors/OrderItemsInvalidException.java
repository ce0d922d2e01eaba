package com.mirotra.customer.core.order.errors;

import java.util.List;

/**
 * Some order items are no longer on the store's menu; carries their order item ids.
 */
public class OrderItemsInvalidException extends RuntimeException {
    private final List<String> unrecognisedIds;

    public OrderItemsInvalidException(List<String> unrecognisedIds) {
        super("Order items not on the menu: " + unrecognisedIds);
        this.unrecognisedIds = unrecognisedIds;
    }

    public List<String> getUnrecognisedIds() {
        return unrecognisedIds;
    }
}
