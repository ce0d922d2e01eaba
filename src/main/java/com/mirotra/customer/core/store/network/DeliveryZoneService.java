/*
 * Retrofit interface with a single POST call. It sends a TenantDeliveryZonesRequestDto body and
 * returns the tenant's zones as a Single of the wrapped list response.
 */
package com.mirotra.customer.core.store.network;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.store.network.dtos.CompactDeliveryZoneDto;
import com.mirotra.customer.core.store.network.dtos.ListResponse;
import com.mirotra.customer.core.store.network.dtos.TenantDeliveryZonesRequestDto;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Single;

/**
 * Delivery zones of a tenant (Application.getInstance().createApi(DeliveryZoneService.class)).
 */
public interface DeliveryZoneService {

    /**
     * Unlike the StoreService calls, nothing here unwraps the response, so callers read result and
     * its list themselves.
     */
    @POST("tenant/delivery-zones")
    Single<PosBaseResponse<ListResponse<CompactDeliveryZoneDto>>> getTenantDeliveryZones(@Body TenantDeliveryZonesRequestDto request);
}
