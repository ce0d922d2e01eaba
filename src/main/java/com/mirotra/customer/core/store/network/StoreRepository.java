/*
 * Singleton that keeps an in-memory map from store id to menu list. loadMenu always fetches from
 * StoreService and stores the result. getMenu answers from the map and falls back to loadMenu, and
 * getMenuItem searches what getMenu returns. resetMenu drops one store's entry so the next getMenu
 * fetches it again. Every access to the map synchronizes on it, so reads and writes from callers
 * and stream callbacks do not interleave.
 */
package com.mirotra.customer.core.store.network;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.entity.StoreEntity;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import rx.Observable;
import rx.Single;

/**
 * The stores' menus (cached per store) and the tracked store.
 */
public class StoreRepository {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls receive the same
     * instance.
     */
    private static StoreRepository instance;

    private final Map<String, List<MenuItemDto>> menus = new HashMap<>();

    public static synchronized StoreRepository getInstance() {
        if (instance == null) {
            instance = new StoreRepository();
        }
        return instance;
    }

    public Single<Boolean> loadMenu(String storeId) {
        // Emits only TRUE, and the menu itself is reachable only through the map. StoreService
        // turns a null result into an empty list, so an empty menu is cached too and not fetched
        // again.
        return Application.getInstance().getStoreService().getMenu(storeId).map(menu -> {
            synchronized (menus) {
                menus.put(storeId, menu);
            }
            return Boolean.TRUE;
        });
    }

    public Single<List<MenuItemDto>> getMenu(String storeId) {
        List<MenuItemDto> menu;
        synchronized (menus) {
            menu = menus.get(storeId);
        }
        if (menu != null) {
            return Single.just(menu);
        }
        // The emitted list is read back from the map after the load rather than taken from
        // loadMenu's value.
        return loadMenu(storeId).map(loaded -> {
            synchronized (menus) {
                return menus.get(storeId);
            }
        });
    }

    public Single<MenuItemDto> getMenuItem(String storeId, String menuItemId) {
        return getMenu(storeId).map(menu -> {
            for (MenuItemDto item : menu) {
                // Items with a null id never match. When nothing matches, the Single fails with
                // NoSuchElementException naming the id.
                if (item.menuItemId != null && item.menuItemId.equals(menuItemId)) {
                    return item;
                }
            }
            throw new NoSuchElementException("menu item " + menuItemId);
        });
    }

    /**
     * Drops the cached entry for the store whatever date is passed, so the next getMenu makes a
     * request.
     */
    public void resetMenu(String storeId, Date menuDate) {
        synchronized (menus) {
            menus.remove(storeId);
        }
    }

    public Single<List<StoreLessDto>> getStores() {
        // Requests the first page of up to 100 stores from offset 0 with no tracked-store filter.
        // toSingle fails if the Observable emits no item or more than one.
        return Application.getInstance().getStoreService().loadStores(null, 0, 100).toSingle();
    }

    public Observable<StoreEntity> getTrackedStore() {
        // fromCallable defers the session read until subscription, so each subscriber gets the
        // store id current at that moment.
        return Observable.fromCallable(() -> new StoreEntity(Application.getInstance().getSessionManager().getStoreId()));
    }
}
