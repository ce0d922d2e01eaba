package com.mirotra.customer.core.order.model;

import java.math.BigDecimal;

/**
 * A menu item's chosen modifiers: the order item as Gson JSON, the modifiers' price (added to the
 * base price) and their description.
 */
public class ItemOptions {
    public String json;
    public BigDecimal price = BigDecimal.ZERO;
    public String description;

    public ItemOptions() {
    }

    public ItemOptions(String json, BigDecimal price, String description) {
        this.json = json;
        this.price = price;
        this.description = description;
    }
}
