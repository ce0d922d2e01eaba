/*
 * Contract shared by the order screen presenters. It merges the listener interfaces of the rating,
 * payment, floor plan, promo code filter, date picker and summary fragments with the order actions
 * and streams that the holder screen calls. Abstract methods must be supplied by each concrete
 * implementer, such as the past-order presenter. Default methods give read-only behaviour: mostly
 * empty actions, NotSupportedException streams or Singles that emit null. Several defaults
 * delegate in chains, so overriding one link changes every caller above it.
 */
package com.mirotra.customer.core.order.presenters;

import android.content.DialogInterface;

import com.mirotra.customer.core.legal.models.ActionTarget;
import com.mirotra.customer.core.order.fragments.DateTimePickerFragment;
import com.mirotra.customer.core.order.fragments.FloorPlanFragment;
import com.mirotra.customer.core.order.fragments.OrderSummaryFragment;
import com.mirotra.customer.core.order.fragments.PromoCodeAddFragment;
import com.mirotra.customer.core.order.fragments.RatingFragment;
import com.mirotra.customer.core.order.model.ItemOptions;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.payment.fragments.PaymentFragment;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.common.models.ProfileAddress;
import com.mirotra.customer.core.common.network.dtos.TableDto;
import com.mirotra.customer.core.common.views.floorplan.FloorPlan;
import com.mirotra.customer.core.common.views.floorplan.FloorPlanTable;
import com.mirotra.customer.core.order.network.dtos.GiftItemResponseDto;
import com.mirotra.customer.core.payment.models.PaymentResult;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import rx.Single;

public interface OrderHistoryView extends RatingFragment.Listener, PaymentFragment.Listener, FloorPlanFragment.Listener, PromoCodeAddFragment.FilterListener, DateTimePickerFragment.Listener, OrderSummaryFragment.Listener {

    void fetchOrderStatus();

    void repeatOrder(HistoryOrderVo order);

    void onRetry();

    void onPaymentError(Throwable throwable);

    void showOrder();

    void onOrderTypeChanged(OrderDto.OrderType type);

    void onRefresh();

    boolean isEditable();

    void onDeliveryTimeChanged(Date deliveryDateTime);

    void setProgressVisible(boolean show);

    void onOrderItemChanged(OrderItem item, TenantFullDto storeFull);

    void onCartCleared();

    void onPaymentInstrumentSelected(PaymentInstrument instrument, boolean persistent);

    void onResume();

    Boolean isCheckoutEnabled();

    void onMenuItemAdded(MenuItemVo menuItem, BigDecimal itemWeight, ItemOptions itemOptions, String itemUnit, String orderItemId);

    void clearNote();

    void onTipChanged(BigDecimal tip);

    void onAddressEdit();

    void onCancel();

    void rateOrder(Integer rating, OrderHolderActions actions);

    void onBack();

    void onSubmit();

    DialogInterface.OnClickListener getConfirmListener();

    Single getPendingStream();

    void setFavorite(boolean favorite);

    void onFormReset();

    Single loadOrder();

    void setLoading(boolean show);

    void onReorderRequested();

    void onPaymentResult(PaymentResult paymentResult);

    void onRetryPayment();

    @Override
    Single getDiscountStream();

    void onOrderItemRemoved(OrderItem orderItem);

    String getStoreId();

    void onRatingSubmitted();

    @Override
    void onInstrumentSaved(PaymentInstrument instrument, boolean success);

    void onCouponApplied();

    void onStoreSelected(ProfileAddress model);

    void setPaymentEnabled(boolean enabled);

    void showDialog(String title, String message);

    void setRefreshing(boolean refreshing);

    void showNote();

    void onDetach();

    void onAttach();

    void onMessageSent(String name, String phone);

    boolean isActive();

    String getOrderId();

    void onQuantityChanged(Integer qty);

    void onRetryRequested();

    // The live order's side of the contract, under OrderActivityPresenter's names. A read-only
    // past order keeps these defaults; OrderActivityPresenter overrides them.

    // Calls of OrderHolderFragment.

    default void loadOrder(boolean openCheckout) {
        // Chain: loadOrder(boolean) calls loadInitialData, which calls setLoading with
        // openCheckout as the flag; HistoryOrderPresenter's setLoading ignores the flag and shows
        // the initial screen.
        loadInitialData(openCheckout);
    }

    default void loadInitialData(boolean openCheckout) {
        setLoading(openCheckout);
    }

    /**
     * Chain: addMenuItem calls onItemEdited, which calls onMenuItemAdded with all five arguments
     * unchanged.
     */
    default void addMenuItem(MenuItemVo menuItem, BigDecimal itemWeight, ItemOptions itemOptions, String itemUnit, String orderItemId) {
        onItemEdited(menuItem, itemWeight, itemOptions, itemUnit, orderItemId);
    }

    default void onItemEdited(MenuItemVo menuItem, BigDecimal itemWeight, ItemOptions options, String itemUnit, String orderItemId) {
        onMenuItemAdded(menuItem, itemWeight, options, itemUnit, orderItemId);
    }

    /** After a successful login the checkout is tried again. */
    default void onLoginResult() {
        // checkLogin is empty by default, so the retry happens only when an implementer overrides
        // it.
        checkLogin();
    }

    default void checkLogin() {
    }

    default void onAddressSelected(ProfileAddress address) {
    }

    default void onAddressNotSelected() {
    }

    default void onRequest1412Result() {
    }

    // The order screen's actions.

    default void onPlaceOrderClicked() {
    }

    default void onDismissed() {
    }

    default void onCancelClicked() {
    }

    default void onBackClicked() {
    }

    default void onCloseClicked() {
    }

    default void onNotesEditionDone(String notes, String orderItemId) {
    }

    default void onNoteClicked() {
    }

    default void onCommentClicked(boolean onFocusChanged) {
    }

    default void onItemNoteClicked(OrderItem orderItem) {
    }

    default void onTableClicked() {
    }

    default void onTableSelected(FloorPlan floorPlan, TableDto table) {
    }

    /**
     * Overload of the FloorPlan variant above; which one runs is chosen at compile time from the
     * static argument types.
     */
    default void onTableSelected(FloorPlanTable table, TableDto tableDto) {
    }

    default void onPartySizeClicked() {
    }

    default void onPartySizeSelected(Integer partySize) {
    }

    default void onOrderTypeSelected(OrderDto.OrderType orderType) {
    }

    default void onStoreSelectionClicked(String storeId, String storeName) {
    }

    default void onStoreClicked(StoreLessDto store) {
    }

    default void onStoreSelected(StoreLessDto store) {
    }

    default void onAddressClicked() {
    }

    default void onEditAddress(ProfileAddress profileAddress) {
    }

    default boolean canSkipAddress() {
        // By default callers may go on without an address.
        return true;
    }

    default Single getCurrentLocationAddress() {
        // Emits a null value rather than an error, so subscribers must handle null.
        return Single.just(null);
    }

    default void onTimeClicked() {
    }

    default void onDeliveryTimeSelected(Date date) {
    }

    default Single getDeliveryTimes() {
        // Same as getCurrentLocationAddress: a null value, not an error.
        return Single.just(null);
    }

    /**
     * Abstract, unlike its neighbours, so every implementer supplies the delivery time; the
     * past-order presenter returns null before loading.
     */
    Date getDeliveryTime();

    default void onPromoCodeClicked() {
    }

    default void requestPromoCode(PromoCodeAddFragment.Listener listener) {
    }

    default void onPromoCodeEntered(String promoCode) {
    }

    /**
     * HistoryOrderPresenter overrides this to reset the view to its initial screen.
     */
    default void showPromotionError(String code) {
    }

    default void onFilterChanged(PromoCodeAddFragment.FilterListener listener) {
    }

    default void onLegalAgreementChecked(boolean isChecked) {
    }

    default void onLegalActionClicked(ActionTarget target) {
    }

    default void onAdditionalOptionsClicked() {
    }

    default void onOptionsSelected(List<String> options) {
    }

    default void onGiftsAdded(List<GiftItemResponseDto> giftsAdded) {
    }

    default void showGiftItems(List<GiftItemResponseDto> response) {
    }

    default void showErrors(List<String> errors) {
    }

    default void onChangeFromSelected(BigDecimal changeFrom) {
    }

    default void onSummaryClicked() {
    }

    default void onOrderItemClicked(OrderItem item, TenantFullDto tenant) {
    }

    default void onOrderUpdated() {
    }

    default void onHistoryOrderClicked(HistoryOrderVo orderVo) {
    }

    default void onViewPaused() {
    }

    default void onViewResumed() {
    }

    default void onLoadingFinished() {
    }

    default void setActionsEnabled(boolean enabled) {
    }

    default void releaseOrder() {
    }

    default void handleOrderError(Throwable throwable) {
    }

    /** A past order is read-only. */
    default boolean isReadOnly() {
        // Follows isEditable, so an implementer that returns true there is not read-only.
        return !isEditable();
    }

    default Single refreshOrder() {
        // Unsupported streams signal NotSupportedException through onError when subscribed, rather
        // than throwing at the call.
        return Single.error(new NotSupportedException());
    }

    default Single checkStore(String storeId) {
        return Single.error(new NotSupportedException());
    }

    default DialogInterface.OnClickListener getChooserClickListener() {
        // Reuses getConfirmListener, which HistoryOrderPresenter returns as null.
        return getConfirmListener();
    }

    /**
     * Overload of the abstract rateOrder taking OrderHolderActions; this callback variant does
     * nothing by default.
     */
    default void rateOrder(Integer rating, OrderCallback callback) {
    }

    // Payment.

    default void onPaymentInfoClicked() {
    }

    default void onPaymentInstrumentLongClicked(PaymentInstrument instrument, boolean closeActivity) {
    }

    default void removePaymentInstrument(PaymentInstrument instrument, boolean closeActivity) {
    }

    default void onPaymentFailed(PaymentInstrument instrument, boolean backToPayment) {
    }

    default Single getPaymentInstruments() {
        // Subscribers get NotSupportedException unless an implementer overrides this.
        return Single.error(new NotSupportedException());
    }

    /** Online payment is off for an order that cannot be paid here. */
    default Boolean isOnlinePaymentDisabled() {
        return Boolean.TRUE;
    }

    // Floor plans and stores.

    /** The stream the floor plan screen reads; both presenters answer it. */
    default Single getFloorPlanStream() {
        // Falls back to getFloorPlans, which errors with NotSupportedException unless overridden;
        // HistoryOrderPresenter overrides this method itself with its own load.
        return getFloorPlans();
    }

    default Single getFloorPlans() {
        return Single.error(new NotSupportedException());
    }

    default void onStoreDetails(StoreLessDto storeDetails) {
    }

    default void onStoreDetailsFailed(StoreLessDto storeDetails) {
    }

    default void onStoreModel(ProfileAddress model) {
    }

    default Single findStoreStream(String addressId) {
        return Single.error(new NotSupportedException());
    }

    default Single getNullStream() {
        // Emits a single null value.
        return Single.just(null);
    }

    default Single getUnsupportedStream() {
        return Single.error(new NotSupportedException());
    }

}
