/*
 * Creates its Retrofit Api once, when the service object is constructed, and maps each endpoint's
 * response to the payload callers use. The list methods never emit null: a missing result or list
 * becomes a new empty ArrayList. getStore passes the result through without a null check.
 */
package com.mirotra.customer.core.store.network;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.entity.StoreEntity;
import com.mirotra.customer.core.store.network.dtos.ListResponse;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.RegionDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import rx.Single;

/**
 * The store endpoints.
 */
public class StoreService {

    public interface Api {
        @GET("stores/{storeId}")
        Single<PosBaseResponse<StoreFullDto>> getStore(@Path("storeId") String storeId);

        /**
         * Retrofit omits a null storeId from the query, which is what loadStores sends when no
         * store is tracked. offset and limit select a page, such as 0 and 100 from
         * StoreRepository.getStores.
         */
        @GET("stores")
        Observable<PosBaseResponse<ListResponse<StoreLessDto>>> getStores(@Query("storeId") String storeId,
                                                                          @Query("offset") int offset,
                                                                          @Query("limit") int limit);

        @GET("regions")
        Single<PosBaseResponse<List<RegionDto>>> getRegions();

        @GET("stores/{storeId}/menu")
        Single<PosBaseResponse<List<MenuItemDto>>> getMenu(@Path("storeId") String storeId);
    }

    /**
     * The field initializer runs at construction, so Application.getInstance() must already be
     * usable when a StoreService is created.
     */
    private final Api api = Application.getInstance().createApi(Api.class);

    public Single<StoreFullDto> getStore(String storeId) {
        return api.getStore(storeId).map(response -> response.result);
    }

    /**
     * A response whose result, or the list inside it, is missing yields an empty list rather than
     * an error.
     */
    public Observable<List<StoreLessDto>> loadStores(StoreEntity trackedStore, int offset, int limit) {
        return api.getStores(trackedStore != null ? trackedStore.storeId : null, offset, limit)
                .map(response -> response.result != null && response.result.results != null
                        ? response.result.results : new ArrayList<StoreLessDto>());
    }

    public Single<List<RegionDto>> getRegions() {
        return api.getRegions().map(response -> response.result != null ? response.result : new ArrayList<RegionDto>());
    }

    /**
     * Because a missing result becomes an empty list, StoreRepository caches it as an empty menu.
     */
    public Single<List<MenuItemDto>> getMenu(String storeId) {
        return api.getMenu(storeId).map(response -> response.result != null ? response.result : new ArrayList<MenuItemDto>());
    }
}
