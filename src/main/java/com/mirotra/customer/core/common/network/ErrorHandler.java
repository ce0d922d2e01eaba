/*
 * Maps any Throwable to one message by checking, in order, server error lists, app exceptions, I/O
 * failures and the throwable's own message, with a generic text last. The title, dialog and toast
 * helpers all build on that message. It also renews tokens by posting the stored refresh token and
 * saving the returned tokens before subscribers receive them.
 */
package com.mirotra.customer.core.common.network;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.network.dto.RefreshResponse;
import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.yumasoft.ypos.sushismile.customer.R;

import java.io.IOException;
import java.util.UUID;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;
import rx.Single;

/**
 * Turns errors into user texts and dialogs, and renews the access token.
 */
public final class ErrorHandler {

    public interface RefreshApi {
        @POST("account/token/refresh")
        Single<RefreshResponse> refresh(@Body RefreshTokenDto body);
    }

    public static class RefreshTokenDto {
        @SerializedName("refreshToken")
        public String refreshToken;

        public RefreshTokenDto(String refreshToken) {
            this.refreshToken = refreshToken;
        }
    }

    public static class ErrorInfo {
        private final String title;
        private final String message;

        public ErrorInfo(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }

    private ErrorHandler() {
    }

    public static Observable<RefreshResponse> refreshToken() {
        // defer reads the refresh token at subscription time rather than when refreshToken is
        // called, so a resubscription sends the current token; the API is also created per
        // subscription.
        return Observable.defer(() -> Application.getInstance().createApi(RefreshApi.class)
                .refresh(new RefreshTokenDto(PosAccount.getRefreshToken()))
                .toObservable())
                .doOnNext(response -> PosAccount.saveTokens(response.result));
    }

    public static UUID generateRequestId() {
        return UUID.randomUUID();
    }

    public static String getErrorMessage(Throwable error, Context context) {
        // A null context falls back to the application context, so strings still resolve.
        Context ctx = context != null ? context : Application.getInstance();
        if (error instanceof PosErrorContainer) {
            PosErrorContainer container = (PosErrorContainer) error;
            // Only the first server error counts, and only if its message is non-null. Otherwise
            // the checks below continue, e.g. an empty error list falls through to the later
            // branches.
            if (container.getErrors() != null && !container.getErrors().isEmpty()
                    && container.getErrors().get(0).message != null) {
                return container.getErrors().get(0).message;
            }
        }
        if (error instanceof PosException) {
            PosException exception = (PosException) error;
            // A details resource wins over an error code; a code of 42 with no resource yields the
            // text "42".
            if (exception.getDetailsRes() != 0) {
                return ctx.getString(exception.getDetailsRes());
            }
            if (exception.getErrorCode() != null) {
                return String.valueOf(exception.getErrorCode());
            }
        }
        // Any I/O failure, such as a dropped connection, gets the network error text instead of
        // its raw message.
        if (error instanceof IOException) {
            return ctx.getString(R.string.error_network);
        }
        if (error != null && error.getMessage() != null) {
            return error.getMessage();
        }
        return ctx.getString(R.string.error_unknown);
    }

    public static ErrorInfo getErrorInfo(Throwable error, Fragment fragment) {
        // getContext is null for a fragment that is not attached, and then the application context
        // is used.
        Context context = fragment.getContext();
        Context ctx = context != null ? context : Application.getInstance();
        // A PosException with a title resource supplies the title; everything else gets the
        // generic error title.
        String title = error instanceof PosException && ((PosException) error).getTitleRes() != 0
                ? ctx.getString(((PosException) error).getTitleRes())
                : ctx.getString(R.string.error_title);
        return new ErrorInfo(title, getErrorMessage(error, ctx));
    }

    public static Dialog createErrorDialog(Throwable error, Context context) {
        return DialogHelper.createMessageDialog(context, getErrorMessage(error, context));
    }

    public static Dialog createNetworkErrorDialog(Throwable error, Fragment fragment) {
        // requireContext throws when the fragment is not attached.
        return createErrorDialog(error, fragment.requireContext());
    }

    public static void showError(Throwable error, Context context) {
        Context ctx = context != null ? context : Application.getInstance();
        Toast.makeText(ctx, getErrorMessage(error, ctx), Toast.LENGTH_LONG).show();
    }

    public static void handleError(Throwable error, Context context) {
        showError(error, context);
    }
}
