/*
 * Lists and deletes the user's saved payment cards for a store through a Retrofit interface that
 * is created through Application as soon as this class is constructed.
 */
package com.mirotra.customer.core.auth.network;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.payment.network.response.GetPaymentProcessorBindingsResponse;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Single;

/**
 * The user's saved cards (payment processor bindings) per store.
 */
public class BindingsApi {

    public interface Api {
        @GET("payment/bindings")
        Single<GetPaymentProcessorBindingsResponse> getBindings(@Query("storeId") String storeId);

        /**
         * The binding id fills the path, while the store and processor hash go in the query
         * string.
         */
        @DELETE("payment/bindings/{bindingId}")
        Single<PosBaseResponse<Object>> deleteBinding(@Path("bindingId") String bindingId,
                                                      @Query("storeId") String storeId,
                                                      @Query("processorHash") String processorHash);
    }

    /**
     * Built eagerly, unlike the account services, so Application must be able to create APIs when
     * this object is constructed.
     */
    private final Api api = Application.getInstance().createApi(Api.class);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null storeId asks without a
     * store filter.
     */
    public Single<GetPaymentProcessorBindingsResponse> getBindingsRequest(String storeId) {
        return api.getBindings(storeId);
    }

    // processorHash is sent only when given.
    public Single<PosBaseResponse<Object>> deleteBindingRequest(String bindingId, String storeId, String processorHash) {
        return api.deleteBinding(bindingId, storeId, processorHash);
    }
}
