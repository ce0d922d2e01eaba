/*
 * Reads the store id kept in the session and fetches the current tenant from the server, each as a
 * single-value Rx result. The Retrofit interface is built by the Application on first use and kept
 * for later calls.
 */
package com.mirotra.customer.core.store.network;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;

import retrofit2.http.GET;
import rx.Single;

/**
 * The current tenant and the store the customer selected.
 */
public class TenantRepository {

    public interface Api {
        @GET("tenant")
        Single<PosBaseResponse<TenantFullDto>> getTenant();
    }

    private Api api;

    private Api api() {
        if (api == null) {
            api = Application.getInstance().createApi(Api.class);
        }
        return api;
    }

    public Single<String> getSelectedStoreId() {
        String storeId = Application.getInstance().getSessionManager().getStoreId();
        // A missing store id comes out as an empty string, never as null.
        return Single.just(storeId != null ? storeId : "");
    }

    public Single<TenantFullDto> getTenant() {
        return api().getTenant().map(response -> response.result);
    }
}
