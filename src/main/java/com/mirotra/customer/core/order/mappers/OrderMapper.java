/*
 * Turns network DTOs into view objects. map copies an OrderDto into a new OrderVo and adds the
 * store, the form to open after the update and, if needed, the delivery address from the profile.
 * toHistoryOrderVo wraps a detailed history order.
 */
package com.mirotra.customer.core.order.mappers;

import com.mirotra.customer.core.common.models.ProfileAddress;
import com.mirotra.customer.core.order.network.dtos.HistoryDetailedOrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.util.List;

/**
 * Builds the view objects of orders.
 */
public class OrderMapper {

    /**
     * orderDto must not be null; store and profile may be.
     */
    public OrderVo map(OrderDto orderDto, ProfileDto profile, StoreFullDto store, String openFormAfterOrderUpdate) {
        OrderVo order = new OrderVo();
        order.update(orderDto);
        // A null store keeps whatever store update() set.
        if (store != null) {
            order.store = store;
        }
        order.openFormAfterOrderUpdate = openFormAfterOrderUpdate;
        // Only when update() left no address: deliveryAddressId is matched against the profile's
        // addresses, e.g. id a2 among a1 and a2 picks a2's address; the first match wins, and no
        // match leaves it null.
        if (order.deliveryAddress == null && orderDto.deliveryAddressId != null && profile != null) {
            List<ProfileAddress> addresses = profile.getAddresses();
            if (addresses != null) {
                for (ProfileAddress address : addresses) {
                    if (orderDto.deliveryAddressId.equals(address.getId())) {
                        order.deliveryAddress = address.toAddress();
                        break;
                    }
                }
            }
        }
        return order;
    }

    public HistoryOrderVo toHistoryOrderVo(HistoryDetailedOrderDto order) {
        return new HistoryOrderVo(order);
    }
}
