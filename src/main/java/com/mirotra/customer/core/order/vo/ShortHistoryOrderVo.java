/*
 * Copies into final fields the few values from a HistoryDetailedOrderDto that a summary line
 * needs, keeping only the store's name.
 */
package com.mirotra.customer.core.order.vo;

import com.mirotra.customer.core.order.network.dtos.HistoryDetailedOrderDto;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The summary line of a past order.
 */
public class ShortHistoryOrderVo {
    public final String orderId;
    public final Integer orderNumber;
    public final String status;
    public final String storeName;
    public final Date created;
    public final BigDecimal totalPrice;

    public ShortHistoryOrderVo(HistoryDetailedOrderDto dto) {
        orderId = dto.orderId;
        orderNumber = dto.orderNumber;
        status = dto.status;
        // A dto without a store gives a null storeName instead of throwing.
        storeName = dto.store != null ? dto.store.name : null;
        created = dto.created;
        totalPrice = dto.totalPrice;
    }
}
