/*
 * Retrofit description of the order HTTP endpoints: each call wraps its payload in PosBaseResponse
 * and is a single-result Single, except the status call, which is an Observable stream. Path
 * segments come from the order or store id, filters from query parameters, and request bodies are
 * serialized from the DTOs.
 */
package com.mirotra.customer.core.order.network;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.order.network.dtos.HistoryDetailedOrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.RateOrderDto;
import com.mirotra.customer.core.order.network.dtos.RepeatOrderDto;

import java.util.Date;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import rx.Single;

/**
 * The order endpoints (Application.getInstance().createApi(OrderService.class)).
 */
public interface OrderService {

    @GET("orders/current")
    Single<PosBaseResponse<OrderDto>> getCurrentOrder(@Query("storeId") String storeId);

    @GET("orders/{orderId}")
    Single<PosBaseResponse<OrderDto>> getOrder(@Path("orderId") String orderId);

    /**
     * The draft flag travels as a query parameter, next to the whole order sent as the body.
     */
    @PUT("orders")
    Single<PosBaseResponse<OrderDto>> updateOrder(@Body OrderDto order, @Query("draft") boolean draft);

    @POST("orders/{orderId}/release")
    Single<PosBaseResponse<Object>> releaseOrder(@Path("orderId") String orderId);

    @GET("orders/{orderId}/check-store")
    Single<PosBaseResponse<Boolean>> checkStore(@Path("orderId") String orderId, @Query("storeId") String storeId);

    @GET("orders/{orderId}/history")
    Single<PosBaseResponse<HistoryDetailedOrderDto>> getHistoryOrder(@Path("orderId") String orderId);

    @GET("orders/{orderId}/status")
    Observable<PosBaseResponse<String>> getOrderStatus(@Path("orderId") String orderId);

    @POST("orders/{orderId}/rating")
    Single<PosBaseResponse<Object>> rateOrder(@Path("orderId") String orderId, @Body RateOrderDto rating);

    @POST("orders/repeat")
    Single<PosBaseResponse<OrderDto>> repeatOrder(@Body RepeatOrderDto repeatOrder);

    /**
     * The three trailing query values are boxed, so passing null leaves that parameter out of the
     * URL, as Retrofit does for null query values; the times are sent as plain numbers.
     */
    @GET("stores/{storeId}/delivery-times")
    Single<PosBaseResponse<List<Date>>> getDeliveryTimes(@Path("storeId") String storeId,
                                                         @Query("deliveryZoneId") String deliveryZoneId,
                                                         @Query("deliveryTime") Long deliveryTime,
                                                         @Query("estimatedDeliveryTime") Long estimatedDeliveryTime);
}
