/*
 * Presenter for a single past order, which it shows read-only. It registers for push status
 * updates of its order id on construction, and onDetach unregisters it. loadOrder fetches the
 * detailed history order, keeps its payment settings, maps it to a HistoryOrderVo and caches it.
 * showOrder, getFloorPlanStream, getStoreId, getDeliveryTime and showNote then read that cached
 * order. Repeating an order replaces the order manager's current order with the server response
 * merged with the history data. Rating an order reloads the details before refreshing the view.
 * Many callbacks of the shared interface do nothing here or just return the view to its initial
 * screen.
 */
package com.mirotra.customer.core.order.presenters;

import android.content.DialogInterface;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.helpers.ProgressHelper;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.common.models.ProfileAddress;
import com.mirotra.customer.core.common.network.dtos.TableDto;
import com.mirotra.customer.core.common.push.PushRegistry;
import com.mirotra.customer.core.common.views.floorplan.FloorPlanTable;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
import com.mirotra.customer.core.order.fragments.PromoCodeAddFragment;
import com.mirotra.customer.core.order.model.ItemOptions;
import com.mirotra.customer.core.order.network.dtos.GiftItemResponseDto;
import com.mirotra.customer.core.order.network.dtos.HistoryDetailedOrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.network.dtos.RepeatOrderDto;
import com.mirotra.customer.core.order.push.payloads.OrderStatusChangedPayload;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.payment.models.PaymentResult;
import com.mirotra.customer.core.payment.processors.PaymentSettings;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import rx.Single;

public class HistoryOrderPresenter implements OrderHistoryView, PushRegistry.OrderStatusListener {
    private final OrderHolderView view;
    private final String orderId;
    /**
     * Null until a loadOrder stream succeeds; getFloorPlanStream starts that load itself when the
     * order is still null.
     */
    private HistoryOrderVo order;
    /**
     * Set as a side effect of loadOrder; isCheckoutEnabled dereferences it, so an order must have
     * been loaded first.
     */
    private PaymentSettings paymentSettings;

    public HistoryOrderPresenter(OrderHolderView view, String orderId) {
        this.view = view;
        this.orderId = orderId;
        // Registers for status pushes of this order id; onDetach removes the same id and listener
        // pair, so the two calls must balance.
        PushRegistry.getInstance().addListener(orderId, this);
    }

    /**
     * The fetched status value is not used; success only moves the view to its initial screen.
     */
    private void onOrderStatusFetched(String status) {
        view.showInitialScreen();
    }

    /**
     * Failure hides the loading state explicitly before showing the network error.
     */
    private void onOrderStatusFetchFailed(Throwable throwable) {
        view.hideLoadingState();
        view.showNetworkError(throwable);
    }

    /**
     * Map step of getFloorPlanStream when no order has been cached yet.
     */
    private static List getFloorPlans(HistoryOrderVo order) {
        return order.store.floorPlans;
    }

    private void setOrderVo(HistoryOrderVo order) {
        this.order = order;
    }

    /**
     * Runs on the raw DTO, before mapping, so the settings come straight from its store.
     */
    private void rememberPaymentSettings(HistoryDetailedOrderDto order) {
        paymentSettings = order.store.getPaymentSettings();
    }

    private static HistoryOrderVo toOrderVo(HistoryDetailedOrderDto order) {
        return Application.getInstance().getOrderMapper().toHistoryOrderVo(order);
    }

    /**
     * Acts only when the response carries a result, which is cast to OrderDto. The current order
     * is reset before the merged one is set. The result's error message goes to showErrorMessage
     * whenever a result is present, and only an OrderHolderFragment view is navigated back.
     */
    private void onRepeatOrderSuccess(HistoryOrderVo order, PosBaseResponse response) {
        if (response != null && response.result != null) {

            Application.getInstance().getOrderManager().resetCurrentOrder();
            Application.getInstance().getOrderManager().setCurrentOrder(mergeOrderData((OrderDto) response.result, order));

            view.showErrorMessage(((OrderDto) response.result).getErrorMessage());
            if (view instanceof OrderHolderFragment) {
                view.handleBack();
            }
        }
    }

    private void onRepeatOrderFailed(Throwable throwable) {
        Logger.error(throwable);
        view.showError(throwable);
    }

    /**
     * Copies the fresh details into the cached order, which loadOrder must already have set. It
     * then goes back, ends loading and pushes the updated order to the view.
     */
    private void onOrderDetailsLoaded(HistoryDetailedOrderDto historyDetailed) {
        order.applyDetails(historyDetailed);

        view.handleBack();
        view.hideLoadingState();
        view.onHistoryOrderChanged(order);
    }

    /**
     * The rating response is ignored; the history order is fetched again by id and applied through
     * onOrderDetailsLoaded, and errors go to showError.
     */
    private void loadOrderDetails(PosBaseResponse response) {
        Application.getInstance().getOrderManager().loadHistoryOrder(orderId)
                .subscribe(historyDetailed -> onOrderDetailsLoaded(historyDetailed),
                        throwable -> view.showError(throwable));
    }

    private void onRateOrderFailed(Throwable throwable) {
        view.hideLoadingState();
        view.showNetworkError(throwable);
    }

    /**
     * Store and order type come from history. Names and notes are copied by index, for the lines
     * both lists hold, which assumes the same items in the same order. Nothing is copied unless
     * both lists are non-empty.
     */
    private OrderDto mergeOrderData(OrderDto order, HistoryOrderVo historyOrder) {
        order.store = historyOrder.store;
        order.orderType = historyOrder.orderType;

        if ((order.orderItems != null && order.orderItems.size() > 0) && (historyOrder.orderItems != null && historyOrder.orderItems.size() > 0)) {
            for (int i = 0; i < Math.min(order.orderItems.size(), historyOrder.orderItems.size()); i++) {
                order.orderItems.get(i).name = historyOrder.orderItems.get(i).name;
                order.orderItems.get(i).note = historyOrder.orderItems.get(i).note;
            }
        }

        return order;
    }

    @Override
    public void fetchOrderStatus() {
        // The loading state is shown before the request; the failure path hides it, and the
        // success path moves to the initial screen.
        view.showLoadingState();

        Application.getInstance().getOrderManager().fetchOrderStatus(orderId)
                .subscribe(status -> onOrderStatusFetched(status),
                        throwable -> onOrderStatusFetchFailed(throwable));
    }

    @Override
    public void repeatOrder(HistoryOrderVo order) {
        view.showLoadingState();

        // Only the order id is sent. The passed vo supplies the store, type, names and notes for
        // the merge in onRepeatOrderSuccess.
        Application.getInstance().getOrderService().repeatOrder(new RepeatOrderDto(order.orderId))
                .subscribe(response -> onRepeatOrderSuccess(order, (PosBaseResponse) response),
                        err -> onRepeatOrderFailed(err));
    }

    @Override
    public void onRetry() {
        view.showInitialScreen();
    }

    @Override
    public void onPaymentError(Throwable throwable) {

    }

    @Override
    public void showOrder() {
        // Nothing is shown before loadOrder has cached an order that has promo codes.
        if (order != null && order.hasPromoCodes()) {
            view.showPromoCodes(order.getPromoCodes(), false);
        }
    }

    @Override
    public void onOrderTypeChanged(OrderDto.OrderType type) {

    }

    @Override
    public void onRefresh() {
        view.showInitialScreen();
    }

    @Override
    public boolean isEditable() {
        // Past orders are never editable; isReadOnly in OrderHistoryView is derived from this.
        return false;
    }

    @Override
    public void onDeliveryTimeChanged(Date deliveryDateTime) {

    }

    @Override
    public void setProgressVisible(boolean show) {

    }

    @Override
    public void onOrderItemChanged(OrderItem item, TenantFullDto storeFull) {

    }

    @Override
    public void onCartCleared() {

    }

    @Override
    public void onPaymentInstrumentSelected(PaymentInstrument instrument, boolean persistent) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public Boolean isCheckoutEnabled() {
        // Reads paymentSettings, which only loadOrder sets.
        return paymentSettings.settings.checkoutEnabled;
    }

    @Override
    public void onMenuItemAdded(MenuItemVo menuItem, BigDecimal itemWeight, ItemOptions itemOptions, String itemUnit, String orderItemId) {
    }

    @Override
    public void clearNote() {

    }

    @Override
    public void onOrderStatusChanged(OrderStatusChangedPayload payload) {
        // Each status push reloads the whole order and hands it to the view. This also refreshes
        // the cached order and payment settings; failures are only logged.
        loadOrder()
                .subscribe(order -> view.onHistoryOrderSelected((HistoryOrderVo) order), throwable -> Logger.error((Throwable) throwable));
    }

    @Override
    public void onTipChanged(BigDecimal tip) {

    }

    @Override
    public void onAddressEdit() {

    }

    @Override
    public void onCancel() {
        view.showInitialScreen();
    }

    @Override
    public void rateOrder(Integer rating, OrderHolderActions actions) {
        view.showLoadingState();

        // On success the details are reloaded rather than read from the rating response.
        Application.getInstance().getOrderManager().rateOrder(orderId, rating)
                .subscribe(response -> loadOrderDetails(response),
                        err -> onRateOrderFailed(err));
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onSubmit() {

    }

    @Override
    public DialogInterface.OnClickListener getConfirmListener() {
        return null;
    }

    @Override
    public void showPromotionError(String code) {
        view.showInitialScreen();
    }

    @Override
    public Single getPendingStream() {
        return null;
    }

    @Override
    public void onStoreDetails(StoreLessDto storeDetails) {
        ProgressHelper.hide();
    }

    @Override
    public void setFavorite(boolean favorite) {
        // Only forwards this presenter's order id and the flag to the view.
        view.onFavoriteChanged(orderId, favorite);
    }

    @Override
    public void onStoreModel(ProfileAddress model) {
        ProgressHelper.hide();
    }

    @Override
    public void onFormReset() {

    }

    @Override
    public Single getUnsupportedStream() {
        return Single.error(new NotSupportedException());
    }

    @Override
    public Single loadOrder() {
        // The operators run in order: payment settings are taken from the raw DTO, then it is
        // mapped, then the mapped order is cached. Nothing runs until the returned Single is
        // subscribed, so callers must subscribe for the cache to fill.
        return Application.getInstance().getOrderManager().loadHistoryOrder(orderId)
                .doOnSuccess(historyDetailed -> rememberPaymentSettings(historyDetailed))
                .map(historyDetailed -> toOrderVo(historyDetailed))
                .doOnSuccess(historyOrder -> setOrderVo(historyOrder));
    }

    @Override
    public Single getNullStream() {
        return null;
    }

    @Override
    public void setLoading(boolean show) {
        view.showInitialScreen();
    }

    @Override
    public Single findStoreStream(String addressId) {
        return null;
    }

    @Override
    public void onReorderRequested() {
        // Passes this order id to the view's payment flow, with null as the second argument.
        view.startPaymentFlow(orderId, null);
    }

    @Override
    public void onPaymentResult(PaymentResult paymentResult) {

    }

    @Override
    public void onRetryPayment() {

    }

    @Override
    public Single getDiscountStream() {
        return null;
    }

    @Override
    public void onStoreDetailsFailed(StoreLessDto storeDetails) {
        ProgressHelper.hide();
    }

    @Override
    public Single getFloorPlanStream() {
        // Without a cached order, the floor plans come from a fresh load, which also fills the
        // cache. Otherwise the cached store's plans are wrapped directly.
        if (order == null) {
            return loadOrder().map(order -> getFloorPlans((HistoryOrderVo) order));
        }
        return Single.just(order.store.floorPlans);
    }

    @Override
    public void onOrderItemRemoved(OrderItem orderItem) {

    }

    @Override
    public String getStoreId() {
        // Returns null until an order whose store has an id is cached.
        if (order != null && order.store != null && order.store.id != null) {
            return order.store.id;
        }

        return null;
    }

    @Override
    public void showGiftItems(List<GiftItemResponseDto> response) {

    }

    @Override
    public void onRatingSubmitted() {

    }

    @Override
    public void onInstrumentSaved(PaymentInstrument instrument, boolean success) {

    }

    @Override
    public void showErrors(List<String> errors) {
        view.showInitialScreen();
    }

    @Override
    public void onCouponApplied() {

    }

    @Override
    public void onTableSelected(FloorPlanTable table, TableDto tableDto) {

    }

    @Override
    public void onFilterChanged(PromoCodeAddFragment.FilterListener listener) {

    }

    @Override
    public void onStoreSelected(ProfileAddress model) {

    }

    @Override
    public void setPaymentEnabled(boolean enabled) {

    }

    @Override
    public void showDialog(String title, String message) {
        // The title and message are passed on to the view's openDirections.
        view.openDirections(title, message);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The refreshing flag is forwarded as the view's editable flag.
        view.setOrderEditable(refreshing);
    }

    @Override
    public Date getDeliveryTime() {
        // Null before an order has been loaded.
        return order != null ? order.deliveryTime : null;
    }

    @Override
    public void showNote() {
        view.showEditText(order.note, false);
    }

    @Override
    public void onDetach() {
        // Undoes the constructor's registration, so status pushes for this order id no longer
        // reach this presenter.
        PushRegistry.getInstance().removeListener(orderId, this);
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onMessageSent(String name, String phone) {
        view.showInitialScreen();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onPaymentFailed(PaymentInstrument instrument, boolean backToPayment) {
        // Shows the global progress indicator; onStoreDetails, onStoreModel and
        // onStoreDetailsFailed are the callbacks here that hide it.
        ProgressHelper.show();
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public void onQuantityChanged(Integer qty) {

    }

    @Override
    public void onRetryRequested() {
        view.showInitialScreen();
    }
}
