/*
 * Wraps a Retrofit interface for the profile endpoints and exposes each one as an RxJava Single or
 * Observable. The interface implementation is created on first use through the application object
 * and kept in the api field, so every public method goes through api(). getProfile(boolean) reads
 * ProfileStorage first unless forced, and saves each profile it fetches there. The other calls go
 * straight to the server. updateProfile unwraps the response's result, while the contact and
 * points calls return the raw responses.
 */
package com.mirotra.customer.core.profile.network;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.ProfileStorage;
import com.mirotra.customer.core.profile.network.dtos.ConfirmContactDto;
import com.mirotra.customer.core.profile.network.dtos.ContactDto;
import com.mirotra.customer.core.profile.network.dtos.PointsResponse;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import rx.Observable;
import rx.Single;

/**
 * The profile part of the backend: the profile itself, its contacts and the loyalty points.
 */
public class ProfileNetworkService {

    public interface ProfileApi {
        @GET("profile")
        Single<ProfileResponse> getProfile();

        @PUT("profile")
        Single<ProfileResponse> updateProfile(@Body ProfileDto profile);

        /**
         * Retrofit leaves a null tenantId out of the query string entirely.
         */
        @GET("profile/points")
        Single<PointsResponse<Integer>> getPoints(@Query("tenantId") String tenantId);

        @POST("profile/contacts")
        Observable<PosBaseResponse> addContact(@Body ContactDto contact);

        /**
         * The old value travels in the query string and the replacement contact in the body, so
         * the server can find the contact being replaced.
         */
        @PUT("profile/contacts")
        Observable<PosBaseResponse> updateContact(@Query("oldValue") String oldValue, @Body ContactDto contact);

        @POST("profile/contacts/confirmation")
        Single<PosBaseResponse<Object>> confirmContact(@Body ConfirmContactDto confirmation);

        @POST("profile/contacts/code")
        Observable<PosBaseResponse<Object>> requestVerificationCode(@Body ContactDto contact);
    }

    /**
     * Created lazily by api() and reused for every later call.
     */
    private ProfileApi api;

    private ProfileApi api() {
        if (api == null) {
            api = Application.getInstance().createApi(ProfileApi.class);
        }
        return api;
    }

    // Always from the server.
    public Single<ProfileResponse> getProfile() {
        return api().getProfile();
    }

    public Single<ProfileDto> getProfile(boolean force) {
        // Forcing skips the stored copy, so a forced load always makes a request and refreshes the
        // storage. Without force and with a stored profile, Single.just answers at once and no
        // request is made.
        ProfileDto stored = force ? null : ProfileStorage.get();
        if (stored != null) {
            return Single.just(stored);
        }
        // The save runs after the map, so ProfileStorage receives the ProfileDto rather than the
        // response wrapper. A failed request saves nothing.
        return api().getProfile()
                .map(response -> response.result)
                .doOnSuccess(ProfileStorage::save);
    }

    // The server's copy after the update.
    public Single<ProfileDto> updateProfile(ProfileDto profile) {
        return api().updateProfile(profile).map(response -> response.result);
    }

    // A null tenant asks for the points of the default tenant.
    public Single<PointsResponse<Integer>> getPoints(String tenantId) {
        return api().getPoints(tenantId);
    }

    public Observable<PosBaseResponse> addContact(ContactDto contact) {
        return api().addContact(contact);
    }

    // Replaces the contact that has oldValue with the given contact. captchaResponse is sent when set.
    public Observable<PosBaseResponse> updateContact(ContactDto contact, String oldValue, String captchaResponse) {
        // The passed contact object itself is changed. A null captcha leaves any value already set
        // on the contact in place.
        if (captchaResponse != null) {
            contact.captchaResponse = captchaResponse;
        }
        return api().updateContact(oldValue, contact);
    }

    public Single<PosBaseResponse<Object>> confirmContact(String contactValue, String code, ContactDto.ContactType contactType) {
        // Packs the three values into the request body the endpoint expects.
        return api().confirmContact(new ConfirmContactDto(contactValue, code, contactType));
    }

    // Sends a new confirmation code to the contact.
    public Observable<PosBaseResponse<Object>> requestVerificationCode(ContactDto contact) {
        return api().requestVerificationCode(contact);
    }
}
