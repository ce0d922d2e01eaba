/*
 * Gson target for one menu entry as the server sends it; MenuItemVo copies it for display.
 */
package com.mirotra.customer.core.store.network.dtos;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * An entry of a store's menu.
 */
public class MenuItemDto {
    @SerializedName("menuItemId")
    public String menuItemId;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("price")
    public BigDecimal price;
    @SerializedName("priceWithPromo")
    public BigDecimal priceWithPromo;
    @SerializedName("weightable")
    public boolean weightable;
    /**
     * Stays true when the JSON leaves the field out, as Gson keeps the initializers of a class
     * with a no-argument constructor.
     */
    @SerializedName("simple")
    public boolean simple = true;
    @SerializedName("image")
    public ImageDto image;
}
