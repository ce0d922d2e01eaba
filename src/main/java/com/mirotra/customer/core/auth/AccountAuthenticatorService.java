/*
 * Lets AccountManager reach the app's authenticator through a bound service. onCreate builds one
 * Authenticator and onBind hands out its binder, and the framework calls the authenticator's
 * methods through that binder. addAccount creates no account itself: it returns an intent to
 * AuthActivity, and the system starts it. getAuthToken only reports the token AccountManager
 * already caches for the account and token type.
 */
package com.mirotra.customer.core.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.mirotra.customer.core.auth.activities.AuthActivity;

/**
 * Authenticator of the app's account type, which AccountManager needs before PosAccount can add
 * accounts. Adding an account from the system settings opens the sign-in screens; tokens are kept
 * in the account's user data by PosAccount.
 */
public class AccountAuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service lifecycle runs onCreate before onBind, so onBind always finds the
        // authenticator set.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    private static final class Authenticator extends AbstractAccountAuthenticator {
        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            Bundle result = new Bundle();
            // A KEY_INTENT result tells AccountManager to start that activity rather than expect
            // an account in this bundle.
            result.putParcelable(AccountManager.KEY_INTENT, new Intent(context, AuthActivity.class));
            return result;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            // peekAuthToken only reads the cache and makes no request, so an uncached token type
            // yields a null KEY_AUTHTOKEN.
            result.putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(context).peekAuthToken(account, authTokenType));
            return result;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Every request to edit properties fails with this exception.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            // The label shown for a token type is the type string itself.
            return authTokenType;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle result = new Bundle();
            // Every feature query gets false, whatever features are asked for, including an empty
            // list.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
