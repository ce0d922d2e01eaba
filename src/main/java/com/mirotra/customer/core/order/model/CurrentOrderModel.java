/*
 * Keeps the current order in the local OrderRepository and moves it to and from the server through
 * OrderService. Reads prefer the local copy unless a sync is asked for. Every order the server
 * returns passes through remember, which stores it and makes it the current order. Saves are
 * chained through saving, so each server update starts only after the previous one ends. The edits
 * counter lets an answer to an older save be dropped instead of overwriting later local changes.
 */
package com.mirotra.customer.core.order.model;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.utils.StringUtils;
import com.mirotra.customer.core.order.network.OrderService;
import com.mirotra.customer.core.order.network.dtos.HistoryDetailedOrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.RateOrderDto;
import com.mirotra.customer.core.store.network.StoreRepository;

import java.util.Date;
import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.Single;

/**
 * The customer's current order: kept locally in the OrderRepository and synced with the server.
 * Every Single is cold, except releaseOrder and removeInvalidItems, which act at once, and updateOrder,
 * whose saves are sent one after another, in the order they were made.
 */
public class CurrentOrderModel {
    /**
     * Tail of the chain of pending server saves; each updateOrder waits on it, and it restarts as
     * complete once the latest save is answered.
     */
    private Completable saving = Completable.complete();
    /**
     * Counts local edits; updateOrder compares its own number with this to tell whether its answer
     * is still the newest.
     */
    private int edits;

    /**
     * Looked up from the Application on every call; being protected, a subclass may override it to
     * supply another.
     */
    protected OrderService service() {
        return Application.getInstance().getOrderService();
    }

    protected OrderRepository repository() {
        return Application.getInstance().getOrderRepository();
    }

    public Single<OrderDto> loadOrder(String orderId, String storeId, boolean sync) {
        // Without an explicit id the repository's current order is used.
        String id = orderId != null ? orderId : repository().getCurrentOrderId();
        OrderDto local = repository().getLocalOrder(id);
        // A current order from another store is ignored, e.g. a current order in store S1 with
        // storeId S2 fetches the current order for S2 instead; an explicit orderId skips this
        // check.
        if (local != null && orderId == null && !StringUtils.isEmpty(storeId) && !storeId.equals(local.getStoreId())) {
            local = null;
            id = null;
        }
        // The cached copy is used unless a sync is asked for.
        if (local != null && !sync) {
            return Single.just(local);
        }
        // With no known id the server is asked for the store's current order; either answer
        // becomes the current order through remember.
        Single<PosBaseResponse<OrderDto>> request = id != null ? service().getOrder(id) : service().getCurrentOrder(storeId);
        return request.map(response -> remember(response.result));
    }

    public OrderDto getLocalOrder(String orderId) {
        return repository().getLocalOrder(orderId);
    }

    public void saveLocally(OrderDto order) {
        // Bumping the counter makes any save still in flight give null instead of overwriting this
        // edit.
        edits++;
        repository().saveOrder(order);
    }

    public Single<OrderDto> syncOrder(String orderId) {
        OrderDto local = repository().getLocalOrder(orderId);
        if (local == null) {
            // Nothing local to push, so the server's copy is fetched and stored.
            return refreshOrder(orderId);
        }
        // The local copy is sent as a draft, queued behind earlier saves.
        return updateOrder(local, true);
    }

    public Single<HistoryDetailedOrderDto> getHistoryOrder(String orderId) {
        return service().getHistoryOrder(orderId).map(response -> response.result);
    }

    public Single<Boolean> checkStore(String orderId, String storeId) {
        // Any result other than TRUE, including null, gives false.
        return service().checkStore(orderId, storeId).map(response -> Boolean.TRUE.equals(response.result));
    }

    public void releaseOrder(String orderId) {
        // Removed locally at once; the server call runs without being waited on, and its errors
        // are only logged.
        repository().removeOrder(orderId);
        service().releaseOrder(orderId).subscribe(response -> {
        }, e -> Logger.logException(e));
    }

    public void removeInvalidItems(String orderId) {
        OrderDto order = repository().getLocalOrder(orderId);
        // With no local order there is nothing to check, and no menu is loaded.
        if (order == null) {
            return;
        }
        // Items are removed when the menu arrives; a failed menu load is only logged and leaves
        // the order as it is.
        StoreRepository.getInstance().getMenu(order.getStoreId()).subscribe(menu -> {
            List<String> invalid = repository().findInvalidItems(menu, orderId);
            repository().removeOrderItems(invalid, orderId);
        }, e -> Logger.logException(e));
    }

    public Single<OrderDto> getOrder(String orderId) {
        OrderDto local = repository().getLocalOrder(orderId);
        // A local copy is returned without any network call.
        if (local != null) {
            return Single.just(local);
        }
        return refreshOrder(orderId);
    }

    public Single<List<Date>> getDeliveryTimes(String storeId, String deliveryZoneId, Date deliveryTime, Date estimatedDeliveryTime) {
        // Times are sent as epoch milliseconds, and a null date is sent as null.
        return service().getDeliveryTimes(storeId, deliveryZoneId,
                        deliveryTime != null ? deliveryTime.getTime() : null,
                        estimatedDeliveryTime != null ? estimatedDeliveryTime.getTime() : null)
                .map(response -> response.result);
    }

    public Single<OrderDto> refreshOrder(String orderId) {
        // Always asks the server and stores the answer as the current order.
        return service().getOrder(orderId).map(response -> remember(response.result));
    }

    /**
     * The server's answer replaces the local order only when no edit was made after this save (and
     * then no save waits on it); an older answer gives null, so a later edit is not lost.
     */
    public Single<OrderDto> updateOrder(OrderDto order, boolean draft) {
        // Numbered before the local save, e.g. with edits at 3 this save is edit 4; a saveLocally
        // or updateOrder before its answer moves edits to 5, and this answer then maps to null.
        int edit = ++edits;
        // Saved locally first, so the edit is kept even if the server call fails.
        repository().saveOrder(order);
        // The request is subscribed only after the previous save ends, and cache lets the returned
        // Single and the next save's wait share one subscription to it.
        Observable<OrderDto> save = saving.andThen(service().updateOrder(order, draft).toObservable())
                .map(response -> edit == edits ? answer(response.result) : null).cache();
        // A failed save ends the wait without an error, so later saves still go out.
        saving = save.toCompletable().onErrorComplete();
        return save.toSingle();
    }

    public Single<PosBaseResponse> rateOrder(String orderId, Integer rating) {
        // The typed response is handed on as a raw PosBaseResponse, and no local order is changed.
        return service().rateOrder(orderId, new RateOrderDto(rating)).map(response -> (PosBaseResponse) response);
    }

    public void reset() {
        // Only forgets which order is current; stored orders stay in the repository.
        repository().setCurrentOrderId(null);
    }

    public void setOrder(OrderDto order) {
        // Clears the current id first, so a null order leaves no current order, while a non-null
        // one becomes current.
        reset();
        remember(order);
    }

    private OrderDto answer(OrderDto order) {
        // Reached only for the newest save's answer, so the next save starts without waiting on
        // the finished chain.
        saving = Completable.complete();
        return remember(order);
    }

    private OrderDto remember(OrderDto order) {
        // A null answer changes nothing and is returned as is.
        if (order != null) {
            repository().saveOrder(order);
            repository().setCurrentOrderId(order.orderId);
        }
        return order;
    }
}
