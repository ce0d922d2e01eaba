/*
 * Wraps the account endpoints of the backend in a Retrofit interface that is created through
 * Application on first use. The usual order is a customer lookup, the list of confirmation
 * options, a confirmation request with a client-made UUID, a status check for methods without a
 * code, and finally a login with the code; addContact also creates a confirmation request. The Rx
 * types are returned unsubscribed, and Retrofit's Rx adapter makes the call only on subscription.
 */
package com.mirotra.customer.core.auth.network;

import com.mirotra.customer.core.auth.network.dto.ConfirmationOptionsDto;
import com.mirotra.customer.core.auth.network.dto.ConfirmationRequestDto;
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeEnum;
import com.mirotra.customer.core.auth.network.dto.CustomerInfoDto;
import com.mirotra.customer.core.auth.network.dto.LoginDto;
import com.mirotra.customer.core.auth.network.dto.LoginResponse;
import com.mirotra.customer.core.auth.network.dto.PhoneRequestDto;
import com.mirotra.customer.core.auth.network.dto.RequestConfirmationDto;
import com.mirotra.customer.core.auth.network.dto.ValueWrapperDto;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.profile.network.dtos.AddContactDto;

import java.util.UUID;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import rx.Single;

/**
 * The account part of the backend: customer lookup, confirmation requests (codes by SMS, email,
 * Telegram or flash call) and login with a code.
 */
public class AccountNetworkService {

    /**
     * Paths are relative, resolved against the base URL of the Retrofit instance that Application
     * builds.
     */
    public interface AccountApi {
        @POST("account/customer")
        Single<PosBaseResponse<CustomerInfoDto>> getCustomerInfo(@Body PhoneRequestDto body);

        @GET("account/confirmation/options")
        Single<PosBaseResponse<ConfirmationOptionsDto>> getConfirmationOptions(@Query("type") int confirmationType, @Query("phone") String phone);

        @POST("account/confirmation")
        Single<PosBaseResponse<ConfirmationRequestDto>> requestConfirmation(@Body RequestConfirmationDto body);

        /**
         * The request id fills the {id} path segment.
         */
        @GET("account/confirmation/{id}/status")
        Single<PosBaseResponse<ValueWrapperDto<Boolean>>> checkConfirmationRequestWithoutCode(@Path("id") String requestId);

        @POST("account/contacts")
        Single<PosBaseResponse<ConfirmationRequestDto>> addContact(@Body AddContactDto body);

        /**
         * Login answers with a LoginResponse, which already extends PosBaseResponse, and as an
         * Observable rather than a Single.
         */
        @POST("account/login")
        Observable<LoginResponse> login(@Body LoginDto body);
    }

    /**
     * Null until the first call; later calls reuse the same instance.
     */
    private AccountApi api;

    /**
     * Creation waits for the first call, so Application only needs to be ready by then, not when
     * this service is built.
     */
    private AccountApi api() {
        if (api == null) {
            api = Application.getInstance().createApi(AccountApi.class);
        }
        return api;
    }

    public Single<PosBaseResponse<CustomerInfoDto>> getCustomerInfo(String phone) {
        return api().getCustomerInfo(new PhoneRequestDto(phone));
    }

    public Single<PosBaseResponse<ConfirmationOptionsDto>> getConfirmationOptions(int confirmationType, String phone) {
        return api().getConfirmationOptions(confirmationType, phone);
    }

    public Single<PosBaseResponse<ConfirmationRequestDto>> requestConfirmation(String phone, String code, ConfirmationTypeEnum type, UUID requestId, String language) {
        // The short overload sends the same request with a null captcha token.
        return requestConfirmation(phone, code, type, requestId, language, null);
    }

    /**
     * Same request with the token of a solved captcha.
     */
    public Single<PosBaseResponse<ConfirmationRequestDto>> requestConfirmation(String phone, String code, ConfirmationTypeEnum type, UUID requestId, String language, String captchaToken) {
        // A null requestId throws a NullPointerException here, before any request is made;
        // otherwise the UUID goes as its 36-character text form.
        return api().requestConfirmation(new RequestConfirmationDto(phone, code, type, requestId.toString(), language, captchaToken));
    }

    /**
     * Answers {"value": true} once the request was confirmed without a code (Telegram, flash call).
     */
    public Single<PosBaseResponse<ValueWrapperDto<Boolean>>> checkConfirmationRequestWithoutCode(String requestId) {
        return api().checkConfirmationRequestWithoutCode(requestId);
    }

    public Single<PosBaseResponse<ConfirmationRequestDto>> addContact(AddContactDto addContactDto) {
        return api().addContact(addContactDto);
    }

    public Observable<LoginResponse> login(String phone, String code, String verificationCode) {
        // The login body has phone, code and verificationCode set, and password left null.
        return api().login(LoginDto.withCode(phone, code, verificationCode));
    }
}
