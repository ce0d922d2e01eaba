/*
 * Lists the app-wide services, repositories and helpers that screens and presenters take from the
 * application, which implements this interface by returning the objects it built in onCreate.
 * Apart from the getters there is one injection method, which fills a presenter's members instead
 * of returning an object.
 */
package com.mirotra.customer.core.common.application.dependencies;

import com.mirotra.customer.core.auth.network.AccountNetworkService;
import com.mirotra.customer.core.auth.network.AuthService;
import com.mirotra.customer.core.common.helpers.LocationProvider;
import com.mirotra.customer.core.common.helpers.PreferencesHelper;
import com.mirotra.customer.core.common.helpers.SessionManager;
import com.mirotra.customer.core.common.helpers.UserCache;
import com.mirotra.customer.core.common.push.PushService;
import com.mirotra.customer.core.order.mappers.OrderMapper;
import com.mirotra.customer.core.order.model.OrderRepository;
import com.mirotra.customer.core.order.presenters.OrderActivityPresenter;
import com.mirotra.customer.core.profile.network.ProfileNetworkService;
import com.mirotra.customer.core.profile.network.UserRepository;
import com.mirotra.customer.core.store.network.DeliveryZoneService;
import com.mirotra.customer.core.store.network.StoreService;
import com.mirotra.customer.core.store.network.TenantRepository;

/**
 * The app-wide objects that screens and components take their services from.
 */
public interface AppComponent {

    AccountNetworkService getAccountNetworkService();

    AuthService getAuthService();

    PushService getPushService();

    UserCache getUserCache();

    PreferencesHelper getPreferences();

    SessionManager getSessionManager();

    TenantRepository getTenantRepository();

    UserRepository getUserRepository();

    OrderRepository getOrderRepository();

    DeliveryZoneService getDeliveryZoneService();

    StoreService getStoreService();

    LocationProvider getLocationProvider();

    /**
     * The application returns the same ProfileNetworkService here as from its
     * getProfileNetworkService and profileService.
     */
    ProfileNetworkService getProfileService();

    OrderMapper getOrderMapper();

    /**
     * The application's implementation gives the presenter the shared CurrentOrderModel; the
     * presenter has no way to get it from this interface.
     */
    void inject(OrderActivityPresenter presenter);
}
