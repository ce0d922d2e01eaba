/*
 * Keeps the app's signed-in session as one Android system account, with the access and refresh
 * tokens stored in its user data. Login goes through saveAccount and addAccount, which create the
 * account, start push-token registration and write the tokens through saveTokens. refreshToken
 * wraps the network refresh in an Observable that emits true on success, false when the server
 * rejects the refresh token, and an error otherwise. The logout paths share the static
 * logoutInProgress flag: it is set on entry and reset by the account-removal callbacks or when no
 * account exists, and further logout calls return early while it is set. isLoggedIn combines the
 * stored refresh token with the two in-progress flags.
 */
package com.mirotra.customer.core.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mirotra.customer.core.auth.error.RefreshTokenMissingError;
import com.mirotra.customer.core.auth.models.AuthInfo;
import com.mirotra.customer.core.auth.network.dto.RefreshResponse;
import com.mirotra.customer.core.auth.network.dto.TokenDto;
import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.dependencies.AppComponent;
import com.mirotra.customer.core.common.helpers.AppDataCleaner;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.helpers.ProfileStorage;
import com.mirotra.customer.core.common.network.ErrorHandler;
import com.mirotra.customer.core.common.network.errors.PosErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.push.PushManager;
import com.mirotra.customer.core.common.services.PushTokenRemoveService;
import com.mirotra.customer.core.common.utils.UiUtils;
import com.mirotra.customer.core.common.workers.PushTokenRemoveWorker;
import com.mirotra.customer.core.main.activities.MainActivity;

import rx.Emitter;
import rx.Observable;

/**
 * Account subclass whose type always comes from getAccountType; session state lives in static
 * members and in AccountManager user data, not in instances.
 */
public class PosAccount extends Account {

    private static final String LOG_TAG = "PosAccount";
    /**
     * Keys into the account's user data written by saveTokens; the two expiry values are stored as
     * Gson JSON text, not as raw dates.
     */
    private static final String TOKEN_KEY = "user_data_token";
    private static final String TOKEN_EXPIRED_KEY = "user_data_token_expired";
    private static final String REFRESH_TOKEN_KEY = "user_data_refresh_token";
    private static final String REFRESH_TOKEN_EXPIRED_KEY = "user_data_refresh_token_expired";
    /**
     * Key under which saveAccount stores the token object as JSON after the account is added.
     */
    public static final String LOGIN_RESPONSE_KEY = "user_data_login_response";

    /**
     * Filled lazily on the first getAccountType call and not changed afterwards.
     */
    private static String accountType = null;

    /**
     * Set by logoutFromActivity and performLogout before they clear anything; while it is true,
     * isLoggedIn returns false and both entry points return at once.
     */
    private static boolean logoutInProgress = false;
    /**
     * True only for the span of addAccount, so isLoggedIn reports a session before saveTokens has
     * stored the refresh token.
     */
    private static boolean accountCreationInProgress = false;

    public PosAccount(String name) {
        super(name, getAccountType());
    }

    /**
     * Rebuilds the account from a Parcel, for example when an Account is passed between
     * components.
     */
    public PosAccount(Parcel in) {
        super(in);
    }

    /**
     * Every PosAccount and every lookup uses this single constant type.
     */
    static String getAccountType() {
        if (accountType == null) {
            accountType = "com.yumasoft.ypos.sushismile.customer";
        }

        return accountType;
    }

    /**
     * Returns the first account of the type, or null when none exists; any further accounts are
     * ignored by every getter here.
     */
    public static Account getAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(getAccountType());
        return (accounts.length == 0) ? null : accounts[0];
    }

    /**
     * Null both when no account exists and when no refresh token was stored; performRefresh and
     * isLoggedIn use this null as the signed-out signal.
     */
    public static String getRefreshToken() {
        AccountManager accountManager = AccountManager.get(Application.getInstance());
        Account account = getAccount(Application.getInstance());
        if (account != null) {
            return accountManager.getUserData(account, REFRESH_TOKEN_KEY);
        }
        return null;
    }

    /**
     * Returns the expiry exactly as saveTokens wrote it, as Gson JSON text.
     */
    public static String getRefreshTokenExpiry() {
        AccountManager accountManager = AccountManager.get(Application.getInstance());
        Account account = getAccount(Application.getInstance());
        if (account != null) {
            return accountManager.getUserData(account, REFRESH_TOKEN_EXPIRED_KEY);
        }
        return null;
    }

    public static String getToken() {
        AccountManager accountManager = AccountManager.get(Application.getInstance());
        Account account = getAccount(Application.getInstance());
        if (account != null) {
            return accountManager.getUserData(account, TOKEN_KEY);
        }
        return null;
    }

    /**
     * Unlike the token getters above, throws PosAccountNotExistsException instead of returning
     * null when there is no account.
     */
    public static String getUserData(String key) throws PosAccountNotExistsException {
        Account account = getAccount(Application.getInstance());
        if (account == null) {
            Logger.e(PosAccount.class, " unable do getUserData: account is null! key: " + key);
            throw new PosAccountNotExistsException();
        }

        AccountManager accountManager = AccountManager.get(Application.getInstance());
        return accountManager.getUserData(account, key);
    }

    /**
     * Throws instead of silently dropping the value when no account exists.
     */
    public static void setUserData(String key, String value) throws PosAccountNotExistsException {
        Account account = getAccount(Application.getInstance());
        if (account == null) {
            Logger.e(PosAccount.class, " unable do setUserData: account is null! key: " + key);
            throw new PosAccountNotExistsException();
        }

        AccountManager accountManager = AccountManager.get(Application.getInstance());
        accountManager.setUserData(account, key, value);
    }

    /**
     * Each subscription runs performRefresh again, so every subscriber triggers its own network
     * refresh. BUFFER mode holds the emitted value until the downstream requests it.
     */
    public static Observable refreshToken() {
        return Observable.create(emitter -> {
            performRefresh(emitter);
        }, Emitter.BackpressureMode.BUFFER);
    }

    private static void performRefresh(Emitter emitter) {
        // Without a stored refresh token, the observable fails at once with
        // RefreshTokenMissingError and no network call is made.
        if (PosAccount.getRefreshToken() != null) {
            ErrorHandler.refreshToken()
                    .subscribe(response -> onRefreshSucceeded(emitter, response),
                            error -> onRefreshFailed(emitter, error));
        } else {
            emitter.onError(new RefreshTokenMissingError());
        }
    }

    /**
     * Emits true and completes; the response body is not read here.
     */
    private static void onRefreshSucceeded(Emitter emitter, RefreshResponse response) {
        emitter.onNext(true);
        emitter.onCompleted();
    }

    private static void onRefreshFailed(Emitter emitter, Throwable error) {
        // Only a PosErrorContainer carrying INVALID_REFRESH_TOKEN becomes false plus completion. A
        // network timeout, for example, reaches subscribers as onError, so callers can tell a
        // rejected session from a passing failure.
        if (error instanceof PosErrorContainer && ((PosErrorContainer) error).hasError(PosErrorCode.INVALID_REFRESH_TOKEN)) {
            emitter.onNext(false);
            emitter.onCompleted();
        } else {
            emitter.onError(error);
        }
    }

    /**
     * Does nothing when push is unsupported; otherwise the Firebase token is fetched
     * asynchronously and handled in onFirebaseTokenReceived.
     */
    private static void registerPushToken(Context context) {
        if (UiUtils.isPushSupported(context)) {
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener(PosAccount::onFirebaseTokenReceived);
        }
    }

    private static void onFirebaseTokenReceived(Task<String> task) {
        // A failed fetch is logged and dropped with no retry.
        if (!task.isSuccessful()) {
            Logger.warn(LOG_TAG, "FirebaseInstanceId.getInstanceId failed");
            Logger.logException(task.getException());
            return;
        }

        String token = task.getResult();
        Logger.info(LOG_TAG, "got token");
        // A null or empty token is not sent to the push service.
        if (!TextUtils.isEmpty(token)) {
            Application.getAppComponent()
                    .getPushService().registerPushToken(token)
                    .subscribe(PosAccount::onPushTokenRegistered, PosAccount::onPushTokenRegistrationFailed);
        }
    }

    private static void onPushTokenRegistered(PosBaseResponse response) {
        Logger.d(LOG_TAG, "push token register success");
    }

    private static void onPushTokenRegistrationFailed(Throwable error) {
        Logger.d(LOG_TAG, "push token register failed");
        Logger.logException(error);
    }

    /**
     * Runs the PushManager refresh through UiUtils.post rather than inline; the next two methods
     * do the same after a redirecting logout and after saveTokens.
     */
    private static void refreshPushRegistration() {
        UiUtils.post(() -> PushManager.getInstance().refresh());
    }

    private static void refreshPushRegistrationAfterRedirect() {
        UiUtils.post(() -> PushManager.getInstance().refresh());
    }

    private static void refreshPushRegistrationOnSave() {
        UiUtils.post(() -> PushManager.getInstance().refresh());
    }

    /**
     * Clears caches, preferences and the session, then removes every account of the type. The
     * error is shown only while the app is in the foreground. logoutInProgress is reset in
     * onAccountRemoved, or here when there is no account.
     */
    private static void forceLogout(PosErrorContainer error, BaseActivity activity) {
        AppComponent applicationComponent = Application.getAppComponent();
        applicationComponent.getUserCache().clear();
        applicationComponent.getPreferences().clearUserData();
        applicationComponent.getSessionManager().reset();

        AppDataCleaner.clean();

        // Posted notifications of the ending session are dismissed before the accounts are
        // removed.
        cancelNotifications();
        AccountManager accountManager = AccountManager.get(Application.getInstance());
        Account[] accounts = accountManager.getAccountsByType(PosAccount.getAccountType());
        for (Account account : accounts) {
            // The no-argument Handler binds the callback to the calling thread's Looper, so this
            // must run on a thread that has one, such as the main thread. Removal is asynchronous,
            // and logoutInProgress stays set until the callback runs.
            accountManager.removeAccount(account, PosAccount::onAccountRemoved, new Handler());
        }
        // With no account to remove, no removal callback will reset logoutInProgress.
        if (accounts.length < 1) {
            logoutInProgress = false;
        }

        if (Application.getInstance().isInForeground()) {
            activity.showLogoutError(error);
        }

        refreshPushRegistration();
    }

    /**
     * Does the same clearing as forceLogout but removes accounts with onRemovedWithRedirect and
     * then relaunches MainActivity. logout reaches this through performLogout with onlyRestart
     * false and a null error.
     */
    private static void forceLogoutAndRestart(PosErrorContainer error, Boolean onlyRestart) {
        AppComponent applicationComponent = Application.getAppComponent();
        applicationComponent.getUserCache().clear();
        applicationComponent.getPreferences().clearUserData();
        applicationComponent.getSessionManager().reset();
        AppDataCleaner.clean();

        cancelNotifications();
        AccountManager accountManager = AccountManager.get(Application.getInstance());
        Account[] accounts = accountManager.getAccountsByType(PosAccount.getAccountType());

        Intent intent = new Intent(Application.getInstance(), MainActivity.class);
        intent.putExtra("key start application", true);
        // Error extras are added only for a non-null error other than USER_NOT_LOGGED_IN; the
        // first error's message goes under "error_code".
        if (error != null && !error.hasError(PosErrorCode.USER_NOT_LOGGED_IN)) {
            intent.putExtra("error_class_simple_name", error.getClass().getSimpleName());
            intent.putExtra("error_code", error.getErrors().get(0).message);
        }
        // NEW_TASK lets the application context start an activity, and CLEAR_TASK drops the
        // existing activity stack so MainActivity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With no account, the flag is reset and the method returns before any restart or push
        // refresh, so MainActivity is not launched.
        if (accounts.length < 1) {
            logoutInProgress = false;
            return;
        }

        for (Account account : accounts) {
            accountManager.removeAccount(account, PosAccount::onRemovedWithRedirect, new Handler());
        }

        // The relaunch is skipped when onlyRestart is true or the app is in the background.
        if (!onlyRestart && Application.getInstance().isInForeground()) {
            Application.getInstance().startActivity(intent);
        }

        refreshPushRegistrationAfterRedirect();
    }

    /**
     * The future's result is not read, so the flag is reset whether or not removal succeeded; with
     * several accounts, the first callback resets it.
     */
    private static void onAccountRemoved(AccountManagerFuture<Boolean> future) {
        logoutInProgress = false;
    }

    private static void onRemovedWithRedirect(AccountManagerFuture future) {
        logoutInProgress = false;
    }

    /**
     * Synchronized on the class, like logoutFromActivity, so two logout entry calls cannot both
     * pass the logoutInProgress check.
     */
    public static synchronized void logout() {
        performLogout(false);
    }

    private static void onSilentLogoutResponse(PosBaseResponse response) {
        // the response is not used
    }

    private static void onLogoutResponse(PosBaseResponse response) {
        // the response is not used
    }

    /**
     * Repeated calls are ignored until a removal callback (or forceLogout, with no account) resets
     * the flag. The server logout and push token removal are fired without waiting, and local data
     * is cleared immediately.
     */
    public static synchronized void logoutFromActivity(BaseActivity activity) {
        Logger.log("PerformLogout: logoutInProgress: " + logoutInProgress);
        Logger.log("PosAccount isLogged: " + isLoggedIn());

        if (logoutInProgress)
            return;

        UiUtils.reset();

        logoutInProgress = true;

        removePushToken();

        // The server logout is not awaited; any failure is only logged.
        Application.getAppComponent().getAuthService().logout().subscribe(PosAccount::onLogoutResponse, Logger::logException);

        ProfileStorage.clear();

        forceLogout(null, activity);
    }

    /**
     * Same steps as logoutFromActivity except that it ends in forceLogoutAndRestart; it has no
     * lock of its own and is reached only through the synchronized logout.
     */
    private static void performLogout(Boolean onlyRestart) {
        Logger.log("performLogout: logoutInProgress: " + logoutInProgress);
        Logger.log("PosAccount isLogged: " + isLoggedIn());

        if (logoutInProgress)
            return;

        UiUtils.reset();

        logoutInProgress = true;

        removePushToken();

        Application.getAppComponent().getAuthService().logout()
                .subscribe(PosAccount::onSilentLogoutResponse, Logger::logException);

        ProfileStorage.clear();
        forceLogoutAndRestart(null, onlyRestart);
    }

    /**
     * Returns early when there is no application context. From API 26 the removal runs as tagged
     * WorkManager work, below that as a directly started PushTokenRemoveService.
     */
    private static void removePushToken() {
        Context context = Application.getInstance();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, PushTokenRemoveService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WorkManager workManager = WorkManager.getInstance(context);
            OneTimeWorkRequest pushTokenRemoveWork = new OneTimeWorkRequest.Builder(PushTokenRemoveWorker.class)
                    .addTag("PushTokenRemoveWorker")
                    .build();
            workManager.enqueue(pushTokenRemoveWork);
        } else {
            context.startService(intent);
            Logger.trace("startService PushTokenRemoveService");
        }
    }

    /**
     * Writes to the first account found by getAccount, so an account must already exist;
     * addAccount calls this after addAccountExplicitly.
     */
    public static void saveTokens(TokenDto tokenResponse) {
        AccountManager accountManager = AccountManager.get(Application.getInstance());
        Account account = PosAccount.getAccount(Application.getInstance());
        accountManager.setUserData(account, TOKEN_KEY, tokenResponse.token);
        accountManager.setUserData(account, TOKEN_EXPIRED_KEY, JsonUtils.getGson().toJson(tokenResponse.tokenExpired));
        accountManager.setUserData(account, REFRESH_TOKEN_KEY, tokenResponse.refreshToken);
        accountManager.setUserData(account, REFRESH_TOKEN_EXPIRED_KEY, JsonUtils.getGson().toJson(tokenResponse.refreshTokenExpired));

        refreshPushRegistrationOnSave();
    }

    /**
     * Adds the account with no password and empty user data. If the account already exists,
     * addAccountExplicitly returns false, and the tokens are still written through saveTokens.
     */
    public static void addAccount(Account account, TokenDto tokenResponse, Context context) {
        // Keeps isLoggedIn true until the refresh token has been saved below.
        accountCreationInProgress = true;
        AccountManager accountManager = AccountManager.get(context);
        String password = null;
        Bundle userdata = new Bundle();
        Bundle result = new Bundle();

        final boolean created = accountManager.addAccountExplicitly(account, password, userdata);
        if (created) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, tokenResponse.token);
            // Caches the access token with the account type as the auth token type.
            accountManager.setAuthToken(account, account.type, tokenResponse.token);
        } else {
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Account already exists");
        }

        registerPushToken(context);

        saveTokens(tokenResponse);
        accountCreationInProgress = false;
    }

    /**
     * Stores the account with the tokens of a finished login. The login data is also kept as JSON
     * under LOGIN_RESPONSE_KEY.
     */
    public static void saveAccount(Account account, AuthInfo authInfo, Context context) {
        addAccount(account, authInfo.getTokens(), context);
        AccountManager.get(context).setUserData(account, LOGIN_RESPONSE_KEY, JsonUtils.getGson().toJson(authInfo.getTokens()));
    }

    /**
     * Cancels every notification this app has posted; the null check covers a missing service.
     */
    private static void cancelNotifications() {
        NotificationManager nm = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * For example, a stored refresh token gives true; during a logout it is false even while the
     * token still exists; inside addAccount, before saveTokens runs, it is true.
     */
    public static boolean isLoggedIn() {
        return (getRefreshToken() != null || accountCreationInProgress) && !logoutInProgress;
    }
}
