/*
 * Display copy of a MenuItemDto with a quantity to order; the empty constructor leaves quantity 0,
 * the strings null and simple true.
 */
package com.mirotra.customer.core.store.vo;

import com.mirotra.customer.core.store.network.dtos.ImageDto;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;

import java.math.BigDecimal;

/**
 * A menu item as the menu screens show it, with the quantity chosen.
 */
public class MenuItemVo {
    public String menuItemId;
    public String name;
    public String description;
    public int quantity;
    public boolean weightable;
    public BigDecimal priceWithPromo;
    public ImageDto image;
    private boolean simple = true;

    public MenuItemVo() {
    }

    public MenuItemVo(MenuItemDto dto) {
        menuItemId = dto.menuItemId;
        name = dto.name;
        description = dto.description;
        weightable = dto.weightable;
        // The promo price falls back to the regular price, so it is null only when both are.
        priceWithPromo = dto.priceWithPromo != null ? dto.priceWithPromo : dto.price;
        image = dto.image;
        simple = dto.simple;
        // An item made from a DTO starts with quantity 1.
        quantity = 1;
    }

    public boolean isSimple() {
        return simple;
    }
}
