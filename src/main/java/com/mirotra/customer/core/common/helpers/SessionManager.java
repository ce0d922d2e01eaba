/*
 * Reads and writes session values in the main preferences file through the context given at
 * construction, and asks the server whether the profile has a saved card. The store id and the
 * region are stored under separate keys; reset removes the store id and card id but leaves the
 * region.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.network.dtos.RegionDto;

import retrofit2.http.GET;
import rx.Single;

/**
 * The current session: the selected store, and whether the user has a saved card.
 */
public class SessionManager {
    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    public interface SessionApi {
        @GET("profile/card")
        Single<PosBaseResponse<Boolean>> hasCard();
    }

    public Single<Boolean> hasCard() {
        // Creates the API on each call; the mapping turns a null or false result into false, so
        // only an explicit true yields true.
        return Application.getInstance().createApi(SessionApi.class).hasCard()
                .map(response -> Boolean.TRUE.equals(response.result));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasStoreId() {
        // Reads the preference twice; an empty string counts as no store.
        return getStoreId() != null && !getStoreId().isEmpty();
    }

    public String getStoreId() {
        return prefs().getString(AppConstants.STORE_ID, null);
    }

    public void setStoreId(String storeId) {
        prefs().edit().putString(AppConstants.STORE_ID, storeId).apply();
    }

    public RegionDto getRegion() {
        return JsonUtils.fromJson(prefs().getString("region", null), RegionDto.class);
    }

    public void setRegion(RegionDto region) {
        prefs().edit().putString("region", JsonUtils.toJson(region)).apply();
    }

    public void reset() {
        prefs().edit().remove(AppConstants.STORE_ID).remove(AppConstants.CARD_ID).apply();
    }
}
