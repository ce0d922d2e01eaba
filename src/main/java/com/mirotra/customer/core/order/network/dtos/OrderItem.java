/*
 * Gson model of one order line with its menu reference, quantity and prices; isEditable allows
 * editing only for lines that are not gifts and that point to a menu item. quantity is a
 * primitive, so a line without that key reads as 0, and missing booleans read as false.
 */
package com.mirotra.customer.core.order.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.dtos.ImageDto;

import java.math.BigDecimal;

/**
 * One line of an order.
 */
public class OrderItem {
    @SerializedName("orderItemId")
    public String orderItemId;
    @SerializedName("menuItemId")
    public String menuItemId;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("note")
    public String note;
    @SerializedName("quantity")
    public int quantity;
    @SerializedName("weight")
    public BigDecimal weight;
    @SerializedName("localBasePrice")
    public BigDecimal localBasePrice;
    @SerializedName("localTotalPrice")
    public BigDecimal localTotalPrice;
    @SerializedName("totalPrice")
    public BigDecimal totalPrice;
    @SerializedName("isModifiersAvailable")
    public boolean isModifiersAvailable;
    @SerializedName("isGift")
    public boolean isGift;
    @SerializedName("image")
    public ImageDto image;

    public boolean isEditable() {
        return !isGift && menuItemId != null;
    }
}
