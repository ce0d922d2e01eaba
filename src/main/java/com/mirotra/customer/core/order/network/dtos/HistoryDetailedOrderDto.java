/*
 * Gson model of a past order as the history endpoint returns it, reusing the store, address and
 * order-line types of the live order. The lists start empty, so a key missing from the response
 * leaves an empty list rather than null, while an explicit JSON null still replaces it.
 */
package com.mirotra.customer.core.order.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.dtos.AddressDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A past order with its details.
 */
public class HistoryDetailedOrderDto {
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("orderNumber")
    public Integer orderNumber;
    @SerializedName("status")
    public String status;
    @SerializedName("store")
    public StoreFullDto store;
    /**
     * Gson matches this enum by constant name such as TAKE_OUT, not by filterValue; a value that
     * matches no constant yields null.
     */
    @SerializedName("orderType")
    public OrderDto.OrderType orderType;
    @SerializedName("orderItems")
    public List<OrderItem> orderItems = new ArrayList<>();
    @SerializedName("deliveryTime")
    public Date deliveryTime;
    @SerializedName("created")
    public Date created;
    @SerializedName("note")
    public String note;
    @SerializedName("deliveryAddress")
    public AddressDto deliveryAddress;
    @SerializedName("orderReview")
    public OrderReviewDto orderReview;
    @SerializedName("statusChanges")
    public List<OrderStatusChangeDto> statusChanges = new ArrayList<>();
    @SerializedName("services")
    public List<ServiceItemDto> services = new ArrayList<>();
    @SerializedName("promoCodes")
    public List<String> promoCodes = new ArrayList<>();
    @SerializedName("totalPrice")
    public BigDecimal totalPrice;
}
