/*
 * Holds a past order in public mutable fields filled from a HistoryDetailedOrderDto, either by the
 * constructor or by a later applyDetails call on an instance made empty. applyDetails overwrites
 * every field and replaces each null list from the dto with a new empty list. So the list fields
 * and the promo codes are non-null after it runs, while the other fields may still be null. Promo
 * codes stay private and are read through getPromoCodes and hasPromoCodes.
 */
package com.mirotra.customer.core.order.vo;

import com.mirotra.customer.core.order.network.dtos.HistoryDetailedOrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.network.dtos.OrderReviewDto;
import com.mirotra.customer.core.order.network.dtos.OrderStatusChangeDto;
import com.mirotra.customer.core.order.network.dtos.ServiceItemDto;
import com.mirotra.customer.core.store.network.dtos.AddressDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A past order as the history screens show it.
 */
public class HistoryOrderVo {
    public String orderId;
    public Integer orderNumber;
    public String status;
    public StoreFullDto store;
    public OrderDto.OrderType orderType;
    /**
     * Starts empty, so an instance from the no-argument constructor has non-null lists before any
     * details arrive.
     */
    public List<OrderItem> orderItems = new ArrayList<>();
    public Date deliveryTime;
    public Date created;
    public String note;
    public AddressDto deliveryAddress;
    public OrderReviewDto orderReview;
    public List<OrderStatusChangeDto> statusChanges = new ArrayList<>();
    public List<ServiceItemDto> services = new ArrayList<>();
    public BigDecimal totalPrice;
    private List<String> promoCodes = new ArrayList<>();

    public HistoryOrderVo() {
    }

    public HistoryOrderVo(HistoryDetailedOrderDto dto) {
        applyDetails(dto);
    }

    public void applyDetails(HistoryDetailedOrderDto dto) {
        orderId = dto.orderId;
        orderNumber = dto.orderNumber;
        status = dto.status;
        store = dto.store;
        orderType = dto.orderType;
        // A non-null list is assigned as it is, so this object and the dto then hold the same list
        // object, and a change through either shows in both.
        orderItems = dto.orderItems != null ? dto.orderItems : new ArrayList<>();
        deliveryTime = dto.deliveryTime;
        created = dto.created;
        note = dto.note;
        deliveryAddress = dto.deliveryAddress;
        orderReview = dto.orderReview;
        statusChanges = dto.statusChanges != null ? dto.statusChanges : new ArrayList<>();
        services = dto.services != null ? dto.services : new ArrayList<>();
        totalPrice = dto.totalPrice;
        promoCodes = dto.promoCodes != null ? dto.promoCodes : new ArrayList<>();
    }

    public boolean hasPromoCodes() {
        // promoCodes starts as an empty list and applyDetails never stores null into it, so this
        // check does not need a null test.
        return !promoCodes.isEmpty();
    }

    public List<String> getPromoCodes() {
        return promoCodes;
    }
}
