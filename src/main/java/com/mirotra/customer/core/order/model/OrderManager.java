/*
 * Adapter over the inherited current-order model: each method forwards to one inherited call, and
 * fetchOrderStatus turns every status response from the inherited service into just its result
 * string, emitting as many values as that stream does.
 */
package com.mirotra.customer.core.order.model;

import com.mirotra.customer.core.order.network.dtos.HistoryDetailedOrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;

import rx.Observable;
import rx.Single;

/**
 * The current order model under the names the history screens use.
 */
public class OrderManager extends CurrentOrderModel {

    public void resetCurrentOrder() {
        reset();
    }

    public void setCurrentOrder(OrderDto order) {
        setOrder(order);
    }

    public Single<HistoryDetailedOrderDto> loadHistoryOrder(String orderId) {
        return getHistoryOrder(orderId);
    }

    public Observable<String> fetchOrderStatus(String orderId) {
        return service().getOrderStatus(orderId).map(response -> response.result);
    }
}
