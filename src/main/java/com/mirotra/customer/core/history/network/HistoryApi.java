/*
 * Retrofit declarations of the order-history endpoints: the order list, review questions for a
 * store and order type, posting a review, delivery detail, and an image by id. Every response is
 * wrapped in PosBaseResponse. The RxJava 1 Single methods send their request on subscribe.
 * getImage instead returns a Call that the caller executes or enqueues.
 */
package com.mirotra.customer.core.history.network;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.history.network.dtos.OrderReviewRequestDto;
import com.mirotra.customer.core.order.network.dtos.HistoryDetailedOrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderDeliveryDetailDto;
import com.mirotra.customer.core.order.network.dtos.OrderReviewQuestionDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Single;

/**
 * Backend calls of the order history screens (Application.getInstance().createApi(HistoryApi.class)).
 */
public interface HistoryApi {

    @GET("orders/history")
    Single<PosBaseResponse<List<HistoryDetailedOrderDto>>> getHistoryOrders();

    /**
     * Both values are sent as query parameters; Retrofit leaves out a parameter whose value is
     * null.
     */
    @GET("orders/review-questions")
    Single<PosBaseResponse<List<OrderReviewQuestionDto>>> getReviewQuestions(@Query("storeId") String storeId,
                                                                              @Query("orderType") String orderType);

    /**
     * orderId fills the path segment, and the DTO becomes the request body through the configured
     * converter.
     */
    @POST("orders/{orderId}/review")
    Single<PosBaseResponse<Object>> submitReview(@Path("orderId") String orderId, @Body OrderReviewRequestDto review);

    @GET("orders/{orderId}/delivery")
    Single<PosBaseResponse<OrderDeliveryDetailDto>> getDeliveryDetail(@Path("orderId") String orderId);

    /**
     * Returns a Call rather than a Single, so nothing is sent until the caller runs it.
     */
    @GET("images/{imageId}")
    Call<PosBaseResponse<String>> getImage(@Path("imageId") String imageId);
}
