package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.application.Application;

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
        /** true when the signed-in user has at least one saved card. */
        @GET("profile/card")
        Single<PosBaseResponse<Boolean>> hasCard();
    }

    public Single<Boolean> hasCard() {
        return Application.getInstance().createApi(SessionApi.class).hasCard()
                .map(response -> Boolean.TRUE.equals(response.result));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasStoreId() {
        return getStoreId() != null && !getStoreId().isEmpty();
    }

    public String getStoreId() {
        return prefs().getString(AppConstants.STORE_ID, null);
    }

    public void setStoreId(String storeId) {
        prefs().edit().putString(AppConstants.STORE_ID, storeId).apply();
    }

    /** Forgets the selected store and the card flag. */
    public void reset() {
        prefs().edit().remove(AppConstants.STORE_ID).remove(AppConstants.CARD_ID).apply();
    }
}
