/*
 * Holds the order being built. update copies an OrderDto into the public fields. getState reads
 * those fields to name the first step still missing before the order can go ahead. Type lists the
 * states a caller can show, but getState itself returns only STORE, STORE_CLOSED, EMPTY, ADDRESS,
 * TABLE, PAYMENT_INFO, PAY or PLACE. isMultiStore and isTableSelectionAvailable feed getState, and
 * the promo code stays private behind its getter, setter and hasPromoCode.
 */
package com.mirotra.customer.core.order.vo;

import com.mirotra.customer.core.common.network.dtos.TableDto;
import com.mirotra.customer.core.order.network.dtos.GiftItemResponseDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.store.network.dtos.AddressDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The current order as the order screen shows and edits it.
 */
public class OrderVo {

    public enum Type {
        NONE,
        STORE_CLOSED,
        EMPTY,
        INVALID,
        PAY,
        SUMMARY,
        PLACE,
        PROCESSING,
        PAYMENT_INFO,
        TIME,
        TABLE,
        PARTY_SIZE,
        STORE,
        ADDRESS,
        NOTE,
        PLACED,
        AGE_RESTRICTION
    }

    public String orderId;
    public StoreFullDto store;
    public OrderDto.OrderType orderType;
    public Date deliveryTime;
    public AddressDto deliveryAddress;
    public PaymentInstrument paymentInstrument;
    public List<OrderItem> orderItems = new ArrayList<>();
    public List<GiftItemResponseDto> gifts = new ArrayList<>();
    public String note;
    public Integer partySize;
    public TableDto table;
    public BigDecimal changeFrom;
    public List<String> selectedOptions = new ArrayList<>();
    public boolean legalAgreementIsChecked;
    public BigDecimal totalPrice;
    public String openFormAfterOrderUpdate;
    private String promoCode;

    public void update(OrderDto dto) {
        // A null dto leaves the order unchanged.
        if (dto == null) {
            return;
        }
        orderId = dto.orderId;
        // A dto without a store keeps the current one, so getState does not fall back to STORE
        // because of it.
        if (dto.store != null) {
            store = dto.store;
        }
        orderType = dto.orderType;
        deliveryTime = dto.deliveryTime;
        // The address is replaced when the dto carries one, or when it carries no address id at
        // all. Example: an id with a null address object keeps the current address, while both
        // null clears it.
        if (dto.deliveryAddress != null || dto.deliveryAddressId == null) {
            deliveryAddress = dto.deliveryAddress;
        }
        paymentInstrument = dto.paymentInstrument;
        // Lists are copied into new ArrayLists, so later edits such as addGifts leave the dto's
        // lists alone. A null list becomes an empty one.
        orderItems = dto.orderItems != null ? new ArrayList<>(dto.orderItems) : new ArrayList<>();
        gifts = dto.gifts != null ? new ArrayList<>(dto.gifts) : new ArrayList<>();
        note = dto.note;
        partySize = dto.partySize;
        table = dto.table;
        changeFrom = dto.changeFrom;
        promoCode = dto.promoCode;
        selectedOptions = dto.selectedOptions != null ? new ArrayList<>(dto.selectedOptions) : new ArrayList<>();
        legalAgreementIsChecked = dto.legalAgreementIsChecked;
        totalPrice = dto.totalPrice;
    }

    /**
     * Checks run in a fixed order and the first missing step wins. Example: a closed store with an
     * empty cart reports STORE_CLOSED, not EMPTY.
     */
    public Type getState() {
        if (store == null) {
            return Type.STORE;
        }
        if (store.closed) {
            return Type.STORE_CLOSED;
        }
        if (orderItems == null || orderItems.isEmpty()) {
            return Type.EMPTY;
        }
        // Multi-store orders skip the address step here.
        if (orderType == OrderDto.OrderType.DELIVERY && !isMultiStore() && deliveryAddress == null) {
            return Type.ADDRESS;
        }
        if (isTableSelectionAvailable() && table == null) {
            return Type.TABLE;
        }
        if (paymentInstrument == null) {
            return Type.PAYMENT_INFO;
        }
        // Once every earlier step is filled, MOBILE payment leads to PAY and any other type to
        // PLACE.
        return paymentInstrument.paymentType == OrderDto.PaymentType.MOBILE ? Type.PAY : Type.PLACE;
    }

    public boolean isTableSelectionAvailable() {
        // True for dine-in at a store with at least one floor plan.
        return orderType == OrderDto.OrderType.DINE_IN && store != null && store.floorPlans != null && !store.floorPlans.isEmpty();
    }

    public boolean getTableOptions() {
        return false;
    }

    public void addGifts(List<GiftItemResponseDto> giftsAdded) {
        if (giftsAdded != null) {
            // A null argument adds nothing. Added gifts go after the ones already held.
            gifts.addAll(giftsAdded);
        }
    }

    public boolean isMultiStore() {
        // True only when the store and its tenant are present and the tenant reports tenant zones.
        return store != null && store.tenant != null && store.tenant.usesTenantZones();
    }

    public boolean hasPromoCode() {
        // An empty string counts as no promo code.
        return promoCode != null && !promoCode.isEmpty();
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public boolean isTimeSelectable() {
        // Time can be chosen once both an order type and a store are known.
        return orderType != null && store != null;
    }

    public void setSelectedOptions(List<String> options) {
        // Stores a copy, so the caller can change its list afterwards without affecting the order.
        // Null becomes an empty list.
        selectedOptions = options != null ? new ArrayList<>(options) : new ArrayList<>();
    }
}
