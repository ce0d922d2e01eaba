/*
 * Contract between the order presenters and the order holder screen, in three groups: abstract
 * screen operations, three methods an androidx Fragment already has, and default methods that
 * translate the live presenter's calls onto the first two groups. Because the defaults only
 * forward, a class that implements the abstract operations gets the whole presenter-facing
 * surface. Several defaults reorder, drop or substitute arguments and a few do nothing, so a
 * presenter call can reach a screen method with different values than it passed.
 */
package com.mirotra.customer.core.order.presenters;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.helpers.OrderEvents;
import com.mirotra.customer.core.common.helpers.ProgressHelper;
import com.mirotra.customer.core.common.misc.ChooserItem;
import com.mirotra.customer.core.common.misc.ChooserOption;
import com.mirotra.customer.core.common.models.ProfileAddress;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.presenters.OrderHistoryView;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.store.misc.AddNewAddressParams;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.yumasoft.ypos.sushismile.customer.R;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import rx.Subscription;

/**
 * The order holder screen as both presenters see it. OrderHolderFragment implements it; the
 * default methods map the live presenter's calls onto the holder's own methods.
 */
public interface OrderHolderView {

    void onHistoryOrderSelected(HistoryOrderVo historyOrder);

    void showInitialScreen();

    void showPrivacyPolicy();

    void showVerifyContact();

    void showMenu();

    void onOrderUpdated(OrderVo updatedOrder);

    void showPromoCodes(List<String> blockedPromoCodes, boolean forceNewCart);

    void showPaymentInstrumentPicker();

    void showStoreListOnMap(ProfileAddress address);

    void openHelp();

    void showDatePicker(String title, String subtitle, Date defaultDate);

    void showOrderNumber(Integer orderNumber, String vdFriendlyId);

    void openWebPage(String url, boolean goBackOnLoad);

    void showEditOrderTime(Date date, String orderId, boolean callBack);

    void showOrderStatus();

    void showOrderNotPaid();

    void showEditText(String description, boolean limitDescription);

    void openAppSettings();

    void showChooser(List<ChooserItem> data);

    void showTipPicker(BigDecimal amount);

    void showOptionsSheet(List<ChooserOption> options);

    void openAddAddress(AddNewAddressParams address);

    void showLoadingState();

    void showFloorPlan(String title, boolean openFromMenu);

    void showNetworkError(Throwable throwable);

    void showServiceType(Integer tip);

    void showError(Throwable error);

    void refreshOrder();

    void onHistoryOrderChanged(HistoryOrderVo order);

    void showErrorMessage(String message);

    void editOrderItem(OrderItem lineItem, StoreFullDto currentStore, MenuItemDto menuItemDto);

    void refreshOrderItems(OrderVo updatedOrder);

    void handleBack();

    void openDirections(String lat, String lng);

    void showAddPromoCode();

    OrderHistoryView getPresenter();

    void setCheckoutEnabled(boolean enabled);

    void setOrderEditable(boolean enabled);

    void reloadOrderView();

    void hideLoadingState();

    void showStoreSearch(String query);

    void showStoreClosed(StoreFullDto store);

    void showOrderSummary(OrderDto orderDto, StoreFullDto storeFullDto);

    void replaceWithSlideAnimation(Fragment fragment);

    void editNotes(String orderNotes, String orderId, boolean callBack);

    void openHistory();

    void startPaymentFlow(String payLoadCard, PaymentInstrument payPaymentInstrument);

    // Implemented by androidx Fragment.

    String getString(int resId);

    Context getContext();

    void startActivityForResult(Intent intent, int requestCode);

    // Calls of the live presenter (OrderActivityPresenter), mapped onto the methods above.

    default void onFavoriteChanged(String orderId, boolean favorite) {
        // Both arguments are ignored; any favourite change reloads the whole order.
        refreshOrder();
    }

    default OrderEvents getOrderEvents() {
        // Hands out the shared OrderEvents instance rather than one per view.
        return OrderEvents.getInstance();
    }

    default void onOrderLoaded() {
        showInitialScreen();
    }

    default void resetCheckout() {
        // Re-enables checkout before hiding the loading state.
        setCheckoutEnabled(true);
        hideLoadingState();
    }

    default void close() {
        handleBack();
    }

    default void openLogin() {
        // Launches the login screen for a result; the answer comes back to the implementing
        // Fragment's onActivityResult under REQUEST_CODE_LOGIN.
        startActivityForResult(new Intent(getContext(), AuthActivity.class), AppConstants.REQUEST_CODE_LOGIN);
    }

    default void onOrderChanged() {
        reloadOrderView();
    }

    default void showOrder(OrderVo order) {
        // Only the line list is refreshed from the given order, through refreshOrderItems.
        refreshOrderItems(order);
    }

    default void showOptions(List<ChooserOption> options) {
        showOptionsSheet(options);
    }

    default void openOrderNote(String note) {
        // Notes share one editor: the order note passes a null id with callBack set, the comment
        // below drops both its order id and any text, and an item note passes the item id in the
        // editor's orderId slot.
        editNotes(note, null, true);
    }

    default void openOrderComment(String orderId, boolean onFocusChanged) {
        editNotes(null, null, onFocusChanged);
    }

    default void openItemNote(String orderItemId, String note, boolean callBack) {
        editNotes(note, orderItemId, callBack);
    }

    /**
     * tableId goes into showFloorPlan's title parameter and tableOptions into openFromMenu.
     */
    default void openTableSelection(String tableId, boolean tableOptions) {
        showFloorPlan(tableId, tableOptions);
    }

    default void openTenantStoreSelection(String tenantId, String orderTypeFilter, Date deliveryTime) {
        // The tenant, filter and time are dropped; store search opens with a null query, as it
        // does for openStoreSelection.
        showStoreSearch(null);
    }

    default void openStoreSelection(String storeId, String storeName) {
        showStoreSearch(null);
    }

    default void showPromoCode(String promoCode, boolean forceNewCart) {
        // A null code becomes an empty list and any other code a one-element list, so
        // showPromoCodes never receives null from here.
        showPromoCodes(promoCode == null ? Collections.<String>emptyList() : Collections.singletonList(promoCode), forceNewCart);
    }

    default void openPromoCodeInput() {
        showAddPromoCode();
    }

    default void hideRefreshing() {
        hideLoadingState();
    }

    default void onOrderReloaded(OrderVo order) {
        // A reload is handled like any other order update.
        onOrderUpdated(order);
    }

    /**
     * This and showVerificationRequired lead to the same verify-contact screen.
     */
    default void showContactNotVerified() {
        showVerifyContact();
    }

    default void showVerificationRequired() {
        showVerifyContact();
    }

    default void showDateTimePicker(Date date, String title, boolean callBack) {
        // Arguments are reordered for the date picker, the subtitle is null and callBack is
        // dropped.
        showDatePicker(title, null, date);
    }

    default void openAddress(ProfileAddress address) {
        // The given address is ignored; the add-address screen opens with fresh empty params.
        openAddAddress(new AddNewAddressParams());
    }

    default void openAddNewAddress(AddNewAddressParams params) {
        openAddAddress(params);
    }

    /**
     * No-op by default, as is openPartySize below.
     */
    default void openAdditionalOptions() {
    }

    default void openPartySize(Integer partySize) {
    }

    default void showFragment(Fragment fragment) {
        // Fragments shown through this call are always swapped in with the slide animation.
        replaceWithSlideAnimation(fragment);
    }

    default void showPaymentInfo() {
        showPaymentInstrumentPicker();
    }

    default void setActionsEnabled(boolean enabled) {
        setOrderEditable(enabled);
    }

    /**
     * Maps the flag onto the two loading-state methods: true shows, false hides.
     */
    default void setProgressVisible(boolean visible) {
        if (visible) {
            showLoadingState();
        } else {
            hideLoadingState();
        }
    }

    default void openPayment(String orderId, PaymentInstrument instrument) {
        // The order id is passed as startPaymentFlow's first argument, payLoadCard.
        startPaymentFlow(orderId, instrument);
    }

    default void showOrderPlaced() {
        showOrderStatus();
    }

    default void openOrderItem(OrderItem item, StoreFullDto store, MenuItemDto menuItem) {
        editOrderItem(item, store, menuItem);
    }

    /**
     * The subscription is ignored here unless an implementer overrides this method.
     */
    default void addSubscription(Subscription subscription) {
    }

    default void showAgeRestriction() {
        // Reuses the generic error-message display with a string resolved through the Fragment's
        // getString.
        showErrorMessage(getString(R.string.order_age_restriction));
    }

    default void hideProgress() {
        // Hides the global ProgressHelper indicator, which is separate from hideLoadingState.
        ProgressHelper.hide();
    }
}
