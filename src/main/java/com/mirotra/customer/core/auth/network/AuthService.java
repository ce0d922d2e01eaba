package com.mirotra.customer.core.auth.network;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.network.dto.LoginDto;
import com.mirotra.customer.core.auth.network.dto.LoginResponse;
import com.mirotra.customer.core.auth.network.dto.ResetPasswordDto;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import rx.Single;

/**
 * Password login, password reset and logout.
 */
public class AuthService {

    public interface AuthApi {
        @POST("account/login/password")
        Single<LoginResponse> loginWithPassword(@Body LoginDto body);

        @POST("account/password/reset")
        Single<LoginResponse> resetPassword(@Body ResetPasswordDto body);

        @POST("account/logout")
        Single<PosBaseResponse> logout(@Header("Authorization") String authorization);
    }

    private AuthApi api;

    private AuthApi api() {
        if (api == null) {
            api = Application.getInstance().createApi(AuthApi.class);
        }
        return api;
    }

    public Single<LoginResponse> loginWithPassword(String phone, String password) {
        return api().loginWithPassword(LoginDto.withPassword(phone, password));
    }

    /**
     * Sets a new password when the code matches the last one sent to the phone; answers with the
     * tokens of the logged-in account.
     */
    public Single<LoginResponse> resetPassword(String phone, String code, String password, String captchaToken) {
        return api().resetPassword(new ResetPasswordDto(phone, code, password, captchaToken));
    }

    /** The token is taken now: the account may be removed before the call goes out. */
    public Single<PosBaseResponse> logout() {
        String token = PosAccount.getToken();
        return api().logout(token != null ? "Bearer " + token : null);
    }
}
