/*
 * Holds the app-wide objects for the process. onCreate publishes the instance through the static
 * getters, builds the config from string resources, then a single Retrofit whose OkHttp client
 * sends every request through intercept, and then the services and repositories that the
 * AppComponent getters hand out. intercept points each request at the configured base URL, adds
 * the bearer token, turns the server's error envelope into a thrown PosErrorContainer and retries
 * once after a token refresh, with refreshed serializing those refreshes. Retrofit's RxJava
 * results are delivered on the Android main thread, and a lifecycle callback counts started
 * activities for isInForeground.
 */
package com.mirotra.customer.core.common.application;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.network.AccountNetworkService;
import com.mirotra.customer.core.auth.network.AuthService;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.adapters.NavDrawerAdapter;
import com.mirotra.customer.core.common.adapters.NavDrawerAdapterInjector;
import com.mirotra.customer.core.common.application.dependencies.AppComponent;
import com.mirotra.customer.core.common.helpers.LocationProvider;
import com.mirotra.customer.core.common.helpers.PreferencesHelper;
import com.mirotra.customer.core.common.helpers.SessionManager;
import com.mirotra.customer.core.common.helpers.UserCache;
import com.mirotra.customer.core.common.models.MainSectionProvider;
import com.mirotra.customer.core.common.network.errors.PosErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.push.PushService;
import com.mirotra.customer.core.common.utils.UiUtils;
import com.mirotra.customer.core.order.mappers.OrderMapper;
import com.mirotra.customer.core.order.model.CurrentOrderModel;
import com.mirotra.customer.core.order.model.OrderManager;
import com.mirotra.customer.core.order.model.OrderRepository;
import com.mirotra.customer.core.order.network.OrderService;
import com.mirotra.customer.core.order.presenters.OrderActivityPresenter;
import com.mirotra.customer.core.order.presenters.OrderModelMembersInjector;
import com.mirotra.customer.core.profile.network.ContactService;
import com.mirotra.customer.core.profile.network.ProfileNetworkService;
import com.mirotra.customer.core.profile.network.ProfileRepository;
import com.mirotra.customer.core.profile.network.UserRepository;
import com.mirotra.customer.core.store.network.DeliveryZoneService;
import com.mirotra.customer.core.store.network.StoreRepository;
import com.mirotra.customer.core.store.network.StoreService;
import com.mirotra.customer.core.store.network.TenantRepository;
import com.yumasoft.ypos.sushismile.customer.R;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The process singleton: owns the config, the HTTP client and every service and repository.
 * It is its own AppComponent.
 */
public class Application extends android.app.Application implements AppComponent, Configuration.Provider {

    /**
     * This is set at the start of onCreate; until then every static getter returns null.
     */
    public static Application instance;

    private AppConfig config;
    private Retrofit retrofit;
    /**
     * Started minus stopped activities, kept by ForegroundCounter and read through isInForeground.
     */
    private int startedActivities;

    private AccountNetworkService accountNetworkService;
    private AuthService authService;
    private PushService pushService;
    private ProfileNetworkService profileNetworkService;
    private ContactService contactService;
    private UserRepository userRepository;
    private ProfileRepository profileRepository;
    private UserCache userCache;
    private PreferencesHelper preferences;
    private SessionManager sessionManager;
    private LocationProvider locationProvider;
    private StoreService storeService;
    private DeliveryZoneService deliveryZoneService;
    private TenantRepository tenantRepository;
    private OrderService orderService;
    private OrderRepository orderRepository;
    private OrderMapper orderMapper;
    private OrderManager orderManager;
    private CurrentOrderModel currentOrder;

    public static Application getInstance() {
        return instance;
    }

    public static Application get() {
        return instance;
    }

    public static AppComponent getAppComponent() {
        return instance;
    }

    public static AppComponent getComponent() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published first, so the static getters already return it while the
        // objects below are being built.
        instance = this;
        // config must exist before any request, since intercept reads its base URL on every call.
        config = new AppConfig(getString(R.string.base_url));
        config.setCaptchaKey(getString(R.string.hcaptcha_site_key));
        // Requests do not go to the URL given here: intercept rebuilds each URL from
        // config.getBaseUrl(), so the configured host can change at run time.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(new OkHttpClient.Builder().addInterceptor(this::intercept).build())
                .addConverterFactory(GsonConverterFactory.create(JsonUtils.getGson()))
                .addCallAdapterFactory(new MainThreadCallAdapterFactory())
                .build();
        // The callbacks keep startedActivities current for isInForeground.
        registerActivityLifecycleCallbacks(new ForegroundCounter());

        accountNetworkService = new AccountNetworkService();
        authService = new AuthService();
        pushService = new PushService();
        profileNetworkService = new ProfileNetworkService();
        contactService = new ContactService();
        userRepository = new UserRepository();
        profileRepository = new ProfileRepository();
        userCache = new UserCache();
        preferences = new PreferencesHelper(this);
        sessionManager = new SessionManager(this);
        locationProvider = new LocationProvider(this);
        storeService = new StoreService();
        // DeliveryZoneService and OrderService are Retrofit interfaces, so they can only be
        // created after retrofit is built above; the other objects come from their constructors.
        deliveryZoneService = createApi(DeliveryZoneService.class);
        tenantRepository = new TenantRepository();
        orderService = createApi(OrderService.class);
        orderRepository = new OrderRepository();
        orderMapper = new OrderMapper();
        orderManager = new OrderManager();
        currentOrder = new CurrentOrderModel();
    }

    public AppConfig getConfig() {
        return config;
    }

    public AppConfig getAppConfig() {
        return config;
    }

    /**
     * This depends on onCreate having built retrofit; the returned object sends its calls through
     * intercept and MainThreadCallAdapterFactory.
     */
    public <T> T createApi(Class<T> api) {
        return retrofit.create(api);
    }

    /**
     * True while at least one activity is between onStart and onStop.
     */
    public boolean isInForeground() {
        return startedActivities > 0;
    }

    public void inject(NavDrawerAdapter adapter) {
        // The injector gets a constructor reference for MainSectionProvider rather than a shared
        // instance.
        NavDrawerAdapterInjector.create(MainSectionProvider::new).injectMembers(adapter);
    }

    @Override
    public void inject(OrderActivityPresenter presenter) {
        // The presenter gets the single CurrentOrderModel created in onCreate, through a reference
        // to getCurrentOrder.
        OrderModelMembersInjector.create(this::getCurrentOrder).injectMembers(presenter);
    }

    @Override
    public AccountNetworkService getAccountNetworkService() {
        return accountNetworkService;
    }

    @Override
    public AuthService getAuthService() {
        return authService;
    }

    @Override
    public PushService getPushService() {
        return pushService;
    }

    public ProfileNetworkService getProfileNetworkService() {
        return profileNetworkService;
    }

    /**
     * getProfileNetworkService, profileService and getProfileService all return the same object.
     */
    public ProfileNetworkService profileService() {
        return profileNetworkService;
    }

    @Override
    public ProfileNetworkService getProfileService() {
        return profileNetworkService;
    }

    public ContactService getContactService() {
        return contactService;
    }

    @Override
    public UserRepository getUserRepository() {
        return userRepository;
    }

    public ProfileRepository getProfileRepository() {
        return profileRepository;
    }

    @Override
    public UserCache getUserCache() {
        return userCache;
    }

    @Override
    public PreferencesHelper getPreferences() {
        return preferences;
    }

    @Override
    public SessionManager getSessionManager() {
        return sessionManager;
    }

    @Override
    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    @Override
    public StoreService getStoreService() {
        return storeService;
    }

    public StoreRepository getStoreRepository() {
        // The repository is not held here; this returns StoreRepository's own shared instance.
        return StoreRepository.getInstance();
    }

    @Override
    public DeliveryZoneService getDeliveryZoneService() {
        return deliveryZoneService;
    }

    @Override
    public TenantRepository getTenantRepository() {
        return tenantRepository;
    }

    public OrderService getOrderService() {
        return orderService;
    }

    @Override
    public OrderRepository getOrderRepository() {
        return orderRepository;
    }

    @Override
    public OrderMapper getOrderMapper() {
        return orderMapper;
    }

    public OrderManager getOrderManager() {
        return orderManager;
    }

    public CurrentOrderModel getCurrentOrder() {
        return currentOrder;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager asks the Configuration.Provider for this setup when it initializes on
        // demand; the default process is set to the app's package name.
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    private Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        return intercept(chain, true);
    }

    /** A call refused as not logged in although it sent a token (an expired one) is sent once more after a token refresh. */
    private Response intercept(okhttp3.Interceptor.Chain chain, boolean retry) throws IOException {
        Request request = chain.request();
        // The path loses its leading slash and is resolved against the base URL with its query
        // kept. With a base whose path is /api/, the request /stores?page=2 becomes
        // /api/stores?page=2 on the configured host. If the base has no trailing slash, standard
        // resolution replaces its last segment instead.
        HttpUrl url = HttpUrl.get(config.getBaseUrl()).resolve(request.url().encodedPath().substring(1)
                + (request.url().encodedQuery() == null ? "" : "?" + request.url().encodedQuery()));
        Request.Builder builder = request.newBuilder().url(url);
        // The token is read again on each attempt, so the retry after a refresh sends the renewed
        // token.
        String token = PosAccount.getToken();
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        Response response = chain.proceed(builder.build());
        ResponseBody body = response.body();
        // A response without a body is passed on unchanged, with no envelope check.
        if (body == null) {
            return response;
        }
        // body.string() uses up the one-shot body, so the response is rebuilt from this text at
        // the end for Retrofit to read.
        String text = body.string();
        PosBaseResponse<?> parsed = null;
        try {
            parsed = JsonUtils.getGson().fromJson(text, PosBaseResponse.class);
        } catch (RuntimeException ignored) {
            // not an envelope: hand the body on as it is
        }
        // A null or empty errors list counts as success, even when result is null.
        if (parsed != null && parsed.errors != null && !parsed.errors.isEmpty()) {
            // Only the first error's code is compared. The retry passes false, so a second refusal
            // after a refresh throws instead of looping.
            if (retry && token != null && parsed.errors.get(0).code == PosErrorCode.USER_NOT_LOGGED_IN.code && refreshed(token)) {
                return intercept(chain, false);
            }
            // Throwing here fails the Retrofit call, so the Rx subscriber receives the
            // PosErrorContainer through onError.
            throw new PosErrorContainer(parsed.errors);
        }
        // The same text and content type are wrapped in a fresh body.
        return response.newBuilder().body(ResponseBody.create(body.contentType(), text)).build();
    }

    /** Calls refused together refresh once: the later ones find the token renewed. A refused refresh logs out. */
    private synchronized boolean refreshed(String token) {
        // Suppose two calls sent with token A are both refused. The first to enter blocks on
        // refreshToken and gets B. The second then finds that the current token differs from A and
        // returns true without refreshing again.
        if (!token.equals(PosAccount.getToken()) || Boolean.TRUE.equals(PosAccount.refreshToken().toBlocking().first())) {
            return true;
        }
        // A false or null refresh result posts logout through UiUtils.post and returns false, so
        // the caller throws the original errors.
        UiUtils.post(PosAccount::logout);
        return false;
    }

    private static final class MainThreadCallAdapterFactory extends CallAdapter.Factory {
        /**
         * With this scheduler, each call runs on the io scheduler when subscribed.
         */
        private final RxJavaCallAdapterFactory rx = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());

        @Override
        @SuppressWarnings("unchecked")
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // A null delegate means the return type is not an RxJava type; returning null lets
            // Retrofit try its other adapter factories.
            CallAdapter<Object, Object> delegate = (CallAdapter<Object, Object>) rx.get(returnType, annotations, retrofit);
            if (delegate == null) {
                return null;
            }
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return delegate.responseType();
                }

                @Override
                public Object adapt(Call<Object> call) {
                    // A Single, Observable or Completable is switched to deliver its results on
                    // the main thread; any other adapted value is returned as it is.
                    Object adapted = delegate.adapt(call);
                    if (adapted instanceof Single) {
                        return ((Single<?>) adapted).observeOn(AndroidSchedulers.mainThread());
                    }
                    if (adapted instanceof Observable) {
                        return ((Observable<?>) adapted).observeOn(AndroidSchedulers.mainThread());
                    }
                    if (adapted instanceof Completable) {
                        return ((Completable) adapted).observeOn(AndroidSchedulers.mainThread());
                    }
                    return adapted;
                }
            };
        }
    }

    private final class ForegroundCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // Each start is matched by a stop, so the count returns to zero when no activity is
            // visible.
            startedActivities++;
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
