/*
 * Gson model of an order, shared by the order endpoints and the local store, which can also be
 * built from the screen-side OrderVo. The store id has two sources, the nested store and the
 * storeId field, and getStoreId prefers the nested one. Lines are looked up by orderItemId, and
 * resetForStoreChange clears the choices tied to a store while keeping the lines, type, delivery
 * data and note.
 */
package com.mirotra.customer.core.order.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.dtos.TableDto;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.store.network.dtos.AddressDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An order (the cart) as the server and the local storage keep it.
 */
public class OrderDto {

    /**
     * filterValue is a lowercase code held beside each constant; JSON mapping still uses the
     * constant names.
     */
    public enum OrderType {
        TAKE_OUT("takeout"),
        DINE_IN("dinein"),
        DELIVERY("delivery");

        public final String filterValue;

        OrderType(String filterValue) {
            this.filterValue = filterValue;
        }
    }

    public enum PaymentType {
        CASH,
        CARD,
        MOBILE
    }

    @SerializedName("orderId")
    public String orderId;
    @SerializedName("storeId")
    public String storeId;
    @SerializedName("store")
    public StoreFullDto store;
    @SerializedName("newStoreId")
    public String newStoreId;
    @SerializedName("orderType")
    public OrderType orderType;
    @SerializedName("deliveryTime")
    public Date deliveryTime;
    @SerializedName("deliveryAddressId")
    public String deliveryAddressId;
    @SerializedName("deliveryAddress")
    public AddressDto deliveryAddress;
    @SerializedName("paymentInstrument")
    public PaymentInstrument paymentInstrument;
    @SerializedName("orderItems")
    public List<OrderItem> orderItems = new ArrayList<>();
    @SerializedName("gifts")
    public List<GiftItemResponseDto> gifts = new ArrayList<>();
    @SerializedName("note")
    public String note;
    @SerializedName("partySize")
    public Integer partySize;
    @SerializedName("table")
    public TableDto table;
    @SerializedName("changeFrom")
    public BigDecimal changeFrom;
    @SerializedName("promoCode")
    public String promoCode;
    @SerializedName("selectedOptions")
    public List<String> selectedOptions = new ArrayList<>();
    @SerializedName("legalAgreementIsChecked")
    public boolean legalAgreementIsChecked;
    @SerializedName("totalPrice")
    public BigDecimal totalPrice;
    @SerializedName("status")
    public String status;
    @SerializedName("errorMessage")
    public String errorMessage;

    public OrderDto() {
    }

    /**
     * The server-set fields newStoreId, status and errorMessage are not carried from the view
     * object and stay null. The lists are copied into new ArrayLists, so later adding to or
     * removing from the view object's lists does not change this order, though the line objects
     * themselves are shared.
     */
    public OrderDto(OrderVo vo) {
        orderId = vo.orderId;
        store = vo.store;
        // storeId and deliveryAddressId are derived from the nested objects and are null when
        // those are absent.
        storeId = vo.store != null ? vo.store.id : null;
        orderType = vo.orderType;
        deliveryTime = vo.deliveryTime;
        deliveryAddress = vo.deliveryAddress;
        deliveryAddressId = vo.deliveryAddress != null ? vo.deliveryAddress.id : null;
        paymentInstrument = vo.paymentInstrument;
        orderItems = new ArrayList<>(vo.orderItems);
        gifts = new ArrayList<>(vo.gifts);
        note = vo.note;
        partySize = vo.partySize;
        table = vo.table;
        changeFrom = vo.changeFrom;
        promoCode = vo.getPromoCode();
        selectedOptions = new ArrayList<>(vo.selectedOptions);
        legalAgreementIsChecked = vo.legalAgreementIsChecked;
        totalPrice = vo.totalPrice;
    }

    /**
     * The nested store wins when it has an id: store id s1 with storeId s2 returns s1, and a null
     * store or store id falls back to s2.
     */
    public String getStoreId() {
        if (store != null && store.id != null) {
            return store.id;
        }
        return storeId;
    }

    /**
     * Returns the first line with a matching id, or null for a null id, a null list or no match.
     */
    public OrderItem findItem(String orderItemId) {
        if (orderItemId == null || orderItems == null) {
            return null;
        }
        for (OrderItem item : orderItems) {
            if (orderItemId.equals(item.orderItemId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Lines, order type, delivery data, note and party size are kept; only the store-bound choices
     * are cleared, with lists replaced by new empty ones rather than nulls.
     */
    public void resetForStoreChange() {
        table = null;
        paymentInstrument = null;
        gifts = new ArrayList<>();
        promoCode = null;
        selectedOptions = new ArrayList<>();
        changeFrom = null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
