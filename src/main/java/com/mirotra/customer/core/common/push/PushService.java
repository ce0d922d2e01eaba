/*
 * Two Retrofit calls share the push/token path: POST registers and DELETE removes. Each sends the
 * token with the platform fixed to android, and the API object is created on first use.
 */
package com.mirotra.customer.core.common.push;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.SharedPrefs;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import rx.Single;

/**
 * Registers this device's push token for the signed-in user, and removes it again. The last
 * registered token is kept in the preferences so it can be removed after logout.
 */
public class PushService {
    static final String PUSH_TOKEN_KEY = "push_token";

    public interface PushApi {
        @POST("push/token")
        Single<PosBaseResponse> register(@Body PushTokenDto body);

        /**
         * Retrofit's plain DELETE annotation cannot carry a body, so the generic HTTP annotation
         * with hasBody = true is used.
         */
        @HTTP(method = "DELETE", path = "push/token", hasBody = true)
        Single<PosBaseResponse> remove(@Body PushTokenDto body);
    }

    public static class PushTokenDto {
        @SerializedName("token")
        public String token;
        @SerializedName("platform")
        public String platform = "android";

        public PushTokenDto(String token) {
            this.token = token;
        }
    }

    private PushApi api;

    /**
     * Built from the app's API factory on the first request and reused after that.
     */
    private PushApi api() {
        if (api == null) {
            api = Application.getInstance().createApi(PushApi.class);
        }
        return api;
    }

    public Single<PosBaseResponse> registerPushToken(String token) {
        // The token is saved before the request is even subscribed, so it stays stored even if
        // registration later fails.
        SharedPrefs.putString(PUSH_TOKEN_KEY, token);
        return api().register(new PushTokenDto(token));
    }

    public Single<PosBaseResponse> removePushToken() {
        // Returns null rather than a Single when no token was saved. Both callers, the service and
        // the worker, check for this.
        String token = SharedPrefs.getString(PUSH_TOKEN_KEY, null);
        if (token == null) {
            return null;
        }
        // The key is cleared before the request runs, so a second call returns null even if this
        // removal fails.
        SharedPrefs.remove(PUSH_TOKEN_KEY);
        return api().remove(new PushTokenDto(token));
    }
}
