package com.mirotra.customer.core.order.network.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * A gift item a promotion adds to an order.
 */
public class GiftItemResponseDto {
    @SerializedName("menuItemId")
    public String menuItemId;
    @SerializedName("name")
    public String name;
    @SerializedName("quantity")
    public int quantity;
}
