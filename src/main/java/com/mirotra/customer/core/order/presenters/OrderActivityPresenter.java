/*
 * Runs the order screen. It loads the current order for the selected store and keeps an OrderVo
 * view model in step with the locally stored OrderDto. User choices such as order type, time,
 * address, table, payment, promo code and items become edits that are saved locally and, through
 * saveOrder, synced by the order model. Checkout goes through checkOrderState, which opens the
 * first missing step, then checks the items against the menu and checks that the profile is
 * verified; an online-paid order is pushed before its payment opens. The fields order, orderId,
 * storeId and addresses are shared state, set mainly by loadInitialData and buildOrder, and most
 * handlers read order without a null check. Results reach the OrderHolderView through RxJava 1
 * Single and Observable chains.
 */
package com.mirotra.customer.core.order.presenters;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.analytics.firebase.FunnelStep;
import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.AddressFormatter;
import com.mirotra.customer.core.common.helpers.OrderEvents;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.helpers.ProfileStorage;
import com.mirotra.customer.core.common.helpers.ProgressHelper;
import com.mirotra.customer.core.common.helpers.SharedPrefs;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.misc.RequestTracer;
import com.mirotra.customer.core.common.misc.ChooserItem;
import com.mirotra.customer.core.common.misc.ChooserOption;
import com.mirotra.customer.core.common.models.PaymentProcessorType;
import com.mirotra.customer.core.common.models.ProfileAddress;
import com.mirotra.customer.core.common.network.dtos.TableDto;
import com.mirotra.customer.core.common.network.errors.PosErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.utils.UiUtils;
import com.mirotra.customer.core.common.views.floorplan.FloorPlan;
import com.mirotra.customer.core.legal.fragments.LegalFragment;
import com.mirotra.customer.core.legal.models.ActionTarget;
import com.mirotra.customer.core.main.errors.StoreNotFoundException;
import com.mirotra.customer.core.order.errors.OrderItemsInvalidException;
import com.mirotra.customer.core.order.fragments.PromoCodeAddFragment;
import com.mirotra.customer.core.order.model.CurrentOrderModel;
import com.mirotra.customer.core.order.model.ItemOptions;
import com.mirotra.customer.core.order.network.dtos.GiftItemResponseDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.vo.DeliveryDelay;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.order.vo.ShortHistoryOrderVo;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.payment.models.PaymentResult;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileResponse;
import com.mirotra.customer.core.store.misc.AddNewAddressParams;
import com.mirotra.customer.core.store.network.StoreRepository;
import com.mirotra.customer.core.store.network.dtos.AddressDto;
import com.mirotra.customer.core.store.network.dtos.CompactDeliveryZoneDto;
import com.mirotra.customer.core.store.network.dtos.DeliveryZoneDto;
import com.mirotra.customer.core.store.network.dtos.ListResponse;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;
import com.mirotra.customer.core.store.network.dtos.SupportedPaymentTypeDto;
import com.mirotra.customer.core.store.network.dtos.TenantDeliveryZonesRequestDto;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;
import com.mirotra.customer.core.store.network.dtos.TenantLessDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;
import com.yumasoft.ypos.sushismile.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Single;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts both as the presenter of an OrderHolderView and as an OrderEvents listener, so edits made
 * elsewhere to the same order refresh this screen.
 */
public class OrderActivityPresenter implements OrderHistoryView, OrderEvents.Listener {

    public static final String TAG = "OrderActivityPresenter";

    /**
     * Started and finished around the tenant delivery-zone loading in onAddressClicked.
     */
    private final RequestTracer tracer = new RequestTracer();
    private final OrderHolderView view;
    /**
     * Order storage and sync calls go through this model. It is not assigned in this class, so it
     * must be set (the constructor calls the component's inject) before any load or save runs.
     */
    CurrentOrderModel orderModel;
    /**
     * Null when there is no current order. It is replaced by rememberOrder, buildOrder and each
     * chain that reloads the order.
     */
    private String orderId;
    /**
     * Null until buildOrder has run through loadOrder. Handlers that read it without a check, such
     * as onNoteClicked or onTimeClicked, need loadOrder to have completed first.
     */
    private OrderVo order;
    /**
     * A value given to the constructor takes precedence over the selected store in
     * rememberStoreId, but rememberOrder, buildOrder and onOrderSaved replace it with the order's
     * own store.
     */
    private String storeId;
    /**
     * Filled by mapOrder from the profile, and an empty list rather than null after that.
     * onAddressSelected appends an address it does not yet hold.
     */
    private List<ProfileAddress> addresses;
    /**
     * Backs the chooser dialog that is showing. onChooserItemClicked looks up an entry by its
     * position, so this list must match the one passed to showChooser.
     */
    private List<ChooserItem> chooserItems;
    /**
     * While this is set, the next entered promo code goes to this listener once instead of being
     * applied to the order.
     */
    private PromoCodeAddFragment.Listener promoCodeListener;
    /**
     * Passed to the order mapper as its openFormAfterOrderUpdate argument.
     */
    private final String source;
    private final boolean readOnly;

    /**
     * Registers for ORDER_EDITED on the view's event bus, so onEvent can react from the time the
     * presenter is built.
     */
    public OrderActivityPresenter(OrderHolderView view, String orderId, String storeId, boolean readOnly, String source) {
        this.view = view;
        this.orderId = orderId;
        this.storeId = storeId;
        this.readOnly = readOnly;
        this.source = source;
        Application.getComponent().inject(this);
        view.getOrderEvents().register(this, OrderEvents.ORDER_EDITED);
    }

    @Override
    public void loadInitialData(boolean openCheckout) {
        // The chain reads the selected store id, remembers it, loads the current order, remembers
        // that order's ids and then picks a screen path. Any failure along the way ends in
        // onInitialLoadFailed.
        Application.getComponent().getTenantRepository().getSelectedStoreId()
                .doOnSuccess(s -> rememberStoreId(s))
                .flatMap(s -> loadCurrentOrder(s))
                .doOnSuccess(orderDto -> rememberOrder((OrderDto) orderDto))
                .subscribe(orderDto -> onInitialOrderLoaded(openCheckout, (OrderDto) orderDto), e -> onInitialLoadFailed((Throwable) e));
    }

    /**
     * Feeds the profile half of the zip in buildOrderVo.
     */
    private Single loadProfile() {
        return Application.getComponent().getUserRepository().loadProfile(true);
    }

    private void rememberStoreId(String storeId) {
        // Only fills storeId when the constructor left it empty, so a store passed in explicitly
        // is not replaced by the selected one.
        if (TextUtils.isEmpty(this.storeId)) {
            this.storeId = storeId;
        }
    }

    private Single loadCurrentOrder(String storeId) {
        // The selected id only decides sync, which is true when no store is selected. The order
        // itself is loaded for this.storeId, which rememberStoreId has just filled.
        boolean sync = TextUtils.isEmpty(storeId);
        return orderModel.loadOrder(orderId, this.storeId, sync);
    }

    private void rememberOrder(OrderDto orderDto) {
        // A null result clears orderId, so onInitialOrderLoaded takes its no-order branch. An
        // order without a store id keeps the storeId known so far.
        if (orderDto != null) {
            orderId = orderDto.orderId;
            String storeId = orderDto.getStoreId();
            if (storeId != null) {
                this.storeId = storeId;
            }
        } else {
            orderId = null;
        }
    }

    private void onInitialOrderLoaded(boolean openCheckout, OrderDto orderDto) {
        // Reached when neither the constructor, the selected store nor the order gave a store id.
        // The error is shown and logged, and the view is never told that the order loaded.
        if (TextUtils.isEmpty(storeId)) {
            view.showError(new StoreNotFoundException());
            Logger.logException(new StoreNotFoundException());
            return;
        }
        // There are three outcomes: open checkout at once, check an existing order's items against
        // the menu, or just report that the screen is loaded.
        if (openCheckout) {
            view.onOrderLoaded();
            checkLogin();
        } else if (orderId != null) {
            // The list of invalid item ids is not acted on here. Both success and failure end in
            // onOrderLoaded, so a failed menu load does not keep the screen waiting.
            checkMenuForOrder(storeId, orderId).subscribe(list -> onMenuChecked((List) list),
                    e -> onMenuCheckFailed((Throwable) e));
        } else {
            view.onOrderLoaded();
        }
    }

    private void onInitialLoadFailed(Throwable throwable) {
        view.showError(throwable);
    }

    private void onMenuChecked(List list) {
        view.onOrderLoaded();
    }

    private void onMenuCheckFailed(Throwable throwable) {
        view.onOrderLoaded();
    }

    /**
     * Closes the trace started under the same name. It is called from doOnUnsubscribe, so it runs
     * on success, on error and on cancellation.
     */
    private void finishTrace(String method) {
        tracer.finish(method);
    }

    @Override
    public void onPlaceOrderClicked() {
        // The click is ignored until the order has been built and has a server id.
        if (order == null || order.orderId == null) {
            return;
        }
        final OrderVo.Type type = checkOrderState(order);
        // A null type means checkOrderState has opened a missing step, such as a time, address or
        // table, instead of placing the order.
        if (type == null) return;
        // Each stage can fail with its own error: invalid items, an unverified contact or a failed
        // sync. All of them are routed to onPlaceOrderError, which decides how to recover.
        validateOrderItems(order)
                .flatMap(vo -> verifyProfile((OrderVo) vo))
                .flatMap(vo -> prepareOrder(type, (OrderVo) vo))
                .subscribe(dto -> onOrderPlaced(type, (OrderDto) dto), e -> onPlaceOrderError((Throwable) e));
    }

    @Override
    public void onDismissed() {
        // A dismissed dialog and a cancel both only reset the checkout control.
        view.resetCheckout();
    }

    @Override
    public void onCancelClicked() {
        view.resetCheckout();
    }

    @Override
    public void onBackClicked() {
        view.close();
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public void checkLogin() {
        // When logged in, checkout proceeds; proceedCheckout only resets the checkout control.
        if (PosAccount.isLoggedIn()) {
            proceedCheckout();
        } else {
            view.openLogin();
        }
    }

    @Override
    public void onNotesEditionDone(String notes, String orderItemId) {
        // An item note edits the stored OrderDto directly and is written with saveLocally rather
        // than saveOrder, so no updateOrder call is made. The order note goes through the view
        // model instead.
        if (!TextUtils.isEmpty(orderItemId)) {
            Logger.info(TAG, "onNotesEditionDone: for item");
            OrderDto orderDto = orderModel.getLocalOrder(orderId);
            OrderItem orderItem = orderDto.findItem(orderItemId);
            // An unknown item id logs a warning and drops the note without telling the user.
            if (orderItem == null) {
                Logger.warn(TAG, String.format("can't update note: order item with id %s not found", orderItemId));
                return;
            }
            orderItem.note = notes;
            orderModel.saveLocally(orderDto);
            view.onOrderChanged();
        } else {
            Logger.info(TAG, "onNotesEditionDone: for order");
            // This branch needs a loaded order; the view model is updated first and then copied
            // into a new OrderDto for storage.
            order.note = notes;
            OrderDto orderDto = new OrderDto(order);
            orderModel.saveLocally(orderDto);
            applyOrder(orderDto);
            view.showOrder(order);
        }
    }

    @Override
    public void onPaymentInstrumentLongClicked(PaymentInstrument instrument, boolean closeActivity) {
        // No option menu opens for a disabled processor or for an instrument without an alias,
        // which covers built-in types such as cash.
        if (instrument.processorType == PaymentProcessorType.DISABLED_PROCESSOR || instrument.alias == null) {
            return;
        }
        List<ChooserOption> options = new ArrayList<>();
        // The only option removes the card through removePaymentInstrument, which passes
        // closeActivity on.
        options.add(new ChooserOption(view.getString(R.string.remove_card), di -> onRemoveCardClicked(instrument, closeActivity, di)));
        view.showOptions(options);
    }

    @Override
    public void onNoteClicked() {
        view.openOrderNote(order.note);
    }

    @Override
    public void onTableClicked() {
        // Clears the chooser list, because table choice uses its own screen rather than the
        // chooser.
        chooserItems = new ArrayList<>();
        if (order.isTableSelectionAvailable()) {
            ProfileStorage.trackFunnelStep(FunnelStep.FUNNEL_STEP_TABLE);
            // Passes the current table id, or null when no table is set, so the table screen can
            // mark it.
            view.openTableSelection(order.table == null ? null : order.table.tableId,
                    order.getTableOptions());
        }
    }

    @Override
    public void onGiftsAdded(List<GiftItemResponseDto> giftsAdded) {
        // Unlike the party size or the legal check, gifts go through saveOrder and are synced.
        order.addGifts(giftsAdded);
        saveOrder(new OrderDto(order));
        view.onOrderChanged();
        view.showOrder(order);
    }

    @Override
    public void onPartySizeSelected(Integer partySize) {
        // Saved with saveLocally only and not synced; applyOrder copies the stored DTO back into
        // the view model.
        order.partySize = partySize;
        OrderDto orderDto = new OrderDto(order);
        orderModel.saveLocally(orderDto);
        applyOrder(orderDto);
        view.showOrder(order);
    }

    @Override
    public void onOrderTypeSelected(OrderDto.OrderType orderType) {
        // Changing the type clears the delivery address, so an address chosen for one type does
        // not carry over; choosing the same type keeps it. order.orderType must not be null here.
        if (!order.orderType.equals(orderType)) {
            order.deliveryAddress = null;
        }
        order.orderType = orderType;

        // Switching to DELIVERY can drop a delivery time that is already past, before the save.
        resetPastDeliveryTime(order);
        saveOrder(new OrderDto(order));
        view.showOrder(order);
        ProfileStorage.trackFunnelStep(FunnelStep.FUNNEL_STEP_ORDER_TYPE);
    }

    @Override
    public void onStoreSelectionClicked(String storeId, String storeName) {
        ProfileStorage.trackFunnelStep(FunnelStep.FUNNEL_STEP_ADDRESS);
        // A multi-store order opens the tenant-wide store list, filtered by the order type's
        // filterValue and the chosen time; otherwise the plain store list opens at the current
        // store.
        if (order != null && order.isMultiStore()) {
            view.openTenantStoreSelection(order.store.tenant.tenantId, order.orderType.filterValue, order.deliveryTime);
        } else {
            view.openStoreSelection(storeId, storeName);
        }
    }

    @Override
    public void onAddressSelected(ProfileAddress address) {
        OrderDto orderDto;
        // With a loaded order, the address is set on the view model and added to the shared list
        // when its id is new. Without an order, only the stored DTO's deliveryAddressId changes.
        // Both paths are synced through saveOrder.
        if (order != null) {
            order.deliveryAddress = address.toAddress();

            boolean addressFound = false;
            for (ProfileAddress a : addresses) {
                if (a.getId().equals(address.getId())) {
                    addressFound = true;
                    break;
                }
            }
            if (!addressFound && addresses != null) {
                addresses.add(address);
            }
            orderDto = new OrderDto(order);
            view.showOrder(order);
        } else {
            orderDto = orderModel.getLocalOrder(orderId);
            orderDto.deliveryAddressId = address.getId();
        }
        saveOrder(orderDto);
    }

    @Override
    public void onPromoCodeClicked() {
        if (order == null) {
            return;
        }
        // Clearing any earlier requester makes the next entered code apply to the order itself.
        promoCodeListener = null;
        if (order.hasPromoCode()) {
            // An order that already has a code shows it instead of asking for a new one.
            view.showPromoCode(order.getPromoCode(), true);
        } else {
            view.openPromoCodeInput();
        }
    }

    @Override
    public void requestPromoCode(PromoCodeAddFragment.Listener listener) {
        // The listener is kept until onPromoCodeEntered hands it one code.
        promoCodeListener = listener;
        view.openPromoCodeInput();
    }

    @Override
    public void onPromoCodeEntered(String promoCode) {
        // The code goes to the requester, the listener is dropped after one use, and the order's
        // existing promo code is shown unchanged.
        if (promoCodeListener != null) {
            promoCodeListener.onPromoCodeEntered(promoCode);
            promoCodeListener = null;
            view.showPromoCode(order.getPromoCode(), true);
        } else {
            // Without a requester, the code is set on the view model, shown and synced through
            // saveOrder.
            order.setPromoCode(promoCode);
            OrderDto orderDto = new OrderDto(order);
            view.showOrder(order);
            saveOrder(orderDto);
        }
    }

    @Override
    public Single refreshOrder() {
        // A loaded order is synced and returned as the updated OrderVo. Without one, the order is
        // fetched as a history order, and errors are handled and turned into a null value so the
        // Single does not fail.
        if (order != null) {
            return orderModel.syncOrder(orderId).map(orderDto -> onOrderRefreshed(orderDto));
        } else {
            return orderModel.getHistoryOrder(orderId).map(historyOrder -> new ShortHistoryOrderVo(historyOrder))
                    .onErrorReturn(e -> onHistoryOrderError(e));
        }
    }

    private OrderVo onOrderRefreshed(OrderDto orderDto) {
        // Updates the view model in place, so the object other handlers hold stays the same
        // instance.
        order.update(orderDto);
        // Calls resetMenu for the order's store with a null second argument before the view is
        // told about the reload.
        StoreRepository.getInstance().resetMenu(order.store.id, null);
        ProfileStorage.trackOrder(order);
        view.hideRefreshing();
        view.onOrderReloaded(order);
        return order;
    }

    @Override
    public void onCommentClicked(boolean onFocusChanged) {
        view.openOrderComment(orderId, onFocusChanged);
    }

    private ShortHistoryOrderVo onHistoryOrderError(Throwable throwable) {
        // Returning null lets refreshOrder's Single emit a value instead of an error once the
        // error has been shown.
        handleOrderError(throwable);
        return null;
    }

    @Override
    public void handleOrderError(Throwable throwable) {
        // An unverified contact only shows the verification prompt and keeps the checkout state. A
        // closed store and every other error reset checkout, and the closed-store path reads
        // order.store, so it needs a loaded order.
        if (throwable instanceof PosErrorContainer) {
            PosErrorContainer containerError = (PosErrorContainer) throwable;
            if (containerError.hasError(PosErrorCode.CONTACT_NOT_VERIFIED)) {
                view.showContactNotVerified();
                return;
            } else if (containerError.hasError(PosErrorCode.STORE_CLOSED)) {
                view.showStoreClosed(order.store);
                view.resetCheckout();
                return;
            }
        }
        view.resetCheckout();
        view.showError(throwable);
    }

    @Override
    public void onDeliveryTimeSelected(Date date) {
        // Synced through saveOrder, unlike the "as soon as possible" choice, which is saved only
        // locally.
        order.deliveryTime = date;
        OrderDto orderDto = new OrderDto(order);
        saveOrder(orderDto);
        view.showOrder(order);
    }

    @Override
    public void onTimeClicked() {
        // Orders whose time cannot be chosen ignore the click.
        if (!order.isTimeSelectable()) {
            return;
        }
        // The type is read from the stored DTO rather than the view model, so a type change saved
        // only in memory would not be seen here.
        OrderDto orderDto = orderModel.getLocalOrder(orderId);
        ProfileStorage.trackFunnelStep(FunnelStep.FUNNEL_STEP_DATE);
        // Takeout gets a quick chooser: "as soon as possible", the fixed delays and "other date".
        // Dine-in and delivery open a date-time picker with a title for each type.
        if (orderDto.orderType == OrderDto.OrderType.TAKE_OUT) {
            chooserItems = new ArrayList<>();
            ChooserItem chooserItem = new ChooserItem(Application.getInstance().getString(R.string.as_soon_as_possible),
                    dialog -> onAsSoonAsPossibleSelected(dialog));
            chooserItems.add(chooserItem);

            for (DeliveryDelay deliveryDelay : DeliveryDelay.values()) {
                // Only delays whose getMode() returns 1 are offered.
                if (deliveryDelay.getMode() == 1) {
                    // The delay in milliseconds becomes whole minutes for the plural label; for
                    // example 1,800,000 ms gives 30, shown through the in_minutes plural with 30
                    // as both count and argument. Part minutes are cut off, so 90,000 ms gives 1.
                    int delayMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(deliveryDelay.getDelayAmountMs());
                    ChooserItem timeItem = new ChooserItem(
                            Application.getInstance().getResources().getQuantityString(R.plurals.in_minutes, delayMinutes, delayMinutes),
                            dialog -> onDelaySelected(deliveryDelay, dialog));
                    chooserItems.add(timeItem);
                }
            }
            // Captures the stored DTO, so the picker opens at the time it held when the chooser
            // was built.
            ChooserItem otherDateItem = new ChooserItem(Application.getInstance().getString(R.string.other_date), dialog -> onOtherDateSelected(orderDto, dialog));
            chooserItems.add(otherDateItem);
            view.showChooser(chooserItems);
        } else if (orderDto.orderType == OrderDto.OrderType.DINE_IN) {
            view.showDateTimePicker(orderDto.deliveryTime, view.getString(R.string.reservation_time), false);
        } else if (orderDto.orderType == OrderDto.OrderType.DELIVERY) {
            view.showDateTimePicker(orderDto.deliveryTime, view.getString(R.string.delivery_time), false);
        }
    }

    @Override
    public void onLegalAgreementChecked(boolean isChecked) {
        Logger.log("set legalAgreementIsChecked " + isChecked);
        // The agreement flag is saved locally only and not synced.
        order.legalAgreementIsChecked = isChecked;
        orderModel.saveLocally(new OrderDto(order));
        view.showOrder(order);
    }

    @Override
    public Date getDeliveryTime() {
        // Null both for an order without a time and when no order is loaded.
        return order != null ? order.deliveryTime : null;
    }

    @Override
    public void onEditAddress(ProfileAddress profileAddress) {
        view.openAddress(profileAddress);
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public Single checkStore(String storeId) {
        // The store check is left to the order model, together with the current order id.
        return orderModel.checkStore(orderId, storeId);
    }

    @Override
    public void onPaymentInstrumentSelected(PaymentInstrument paymentInstrument, boolean closeActivity) {
        OrderDto orderDto;
        // Works like onAddressSelected. A loaded order changes through its view model; otherwise
        // only the stored DTO changes. Both are synced.
        if (order != null) {
            order.paymentInstrument = paymentInstrument;
            orderDto = new OrderDto(order);
            view.showOrder(order);
        } else {
            orderDto = orderModel.getLocalOrder(orderId);
            orderDto.paymentInstrument = paymentInstrument;
        }
        saveOrder(orderDto);

        // When closeActivity is set, the view is told the order changed.
        if (closeActivity) {
            view.onOrderChanged();
        }
    }

    @Override
    public void onAdditionalOptionsClicked() {
        view.openAdditionalOptions();
    }

    @Override
    public void onSummaryClicked() {
        // The copy is taken before the store lookup, so the summary shows the order as it was at
        // the click. It needs a loaded order, in which case getStore returns order.store at once.
        final OrderDto orderDto = new OrderDto(order);
        getStore().subscribe(storeDto -> showSummary(orderDto, (StoreFullDto) storeDto));
    }

    @Override
    public void onChangeFromSelected(BigDecimal changeFrom) {
        // The change-from amount is synced, and it is also applied to the view model before the
        // server answers.
        order.changeFrom = changeFrom;
        OrderDto orderDto = new OrderDto(order);
        saveOrder(orderDto);
        applyOrder(orderDto);
        view.showOrder(order);
    }

    @Override
    public void onItemNoteClicked(OrderItem orderItem) {
        // A null item is ignored; otherwise the item note editor opens with the item's current
        // note.
        if (orderItem == null) {
            return;
        }
        view.openItemNote(orderItem.orderItemId, orderItem.note, true);
    }

    @Override
    public void onOrderUpdated() {
        view.onOrderChanged();
    }

    @Override
    public void onViewPaused() {

    }

    @Override
    public void onItemEdited(MenuItemVo menuItem, BigDecimal itemWeight, ItemOptions options, String itemUnit, String orderItemId) {
        // Builds a fresh OrderItem from the options JSON and keeps only the note of an existing
        // item with the same id. Prices come from the menu item, the weight and the options. The
        // item is stored by the repository and the whole order is then synced.
        OrderDto orderDto = Application.getComponent().getOrderRepository().getLocalOrder(orderId);
        OrderItem orderItem = null;
        if (orderDto != null) {
            orderItem = orderDto.findItem(orderItemId);
        }

        OrderItem item = JsonUtils.getGson().fromJson(options.json, OrderItem.class);
        item.orderItemId = orderItemId;
        item.menuItemId = menuItem.menuItemId;
        item.note = orderItem == null ? null : orderItem.note;
        // A quantity of 0 on the menu item becomes 1, so an edited item never has a zero quantity.
        item.quantity = menuItem.quantity == 0 ? 1 : menuItem.quantity;
        // For a weightable item, the base is the promo price times the weight: 10.00 × 0.5 gives
        // 5.00. Otherwise it is the promo price alone.
        item.localBasePrice = menuItem.weightable ? menuItem.priceWithPromo.multiply(itemWeight) : menuItem.priceWithPromo;
        // With a base of 5.00 and options costing 1.50, the total is 6.50. A null base gives a
        // total of zero rather than the options price alone.
        item.localTotalPrice = (item.localBasePrice != null ? item.localBasePrice.add(options.price) : BigDecimal.ZERO);
        item.isModifiersAvailable = !menuItem.isSimple();
        item.totalPrice = item.localTotalPrice;
        item.name = menuItem.name;

        if (menuItem.weightable) {
            item.weight = itemWeight;
            // The unit text is appended to the name after a space, so a weightable item shows its
            // unit in the cart.
            item.name = item.name + " " + itemUnit;
        }
        // An empty description from the options keeps whatever the JSON gave the item.
        if (!TextUtils.isEmpty(options.description)) {
            item.description = options.description;
        }
        item.image = menuItem.image;
        // The repository stores the item first; saveOrder then reads the stored order back, so the
        // synced copy includes the new item.
        Application.getComponent().getOrderRepository().addOrderItem(item, orderId);
        saveOrder(orderModel.getLocalOrder(orderId));
        view.onOrderChanged();
    }

    @Override
    public void releaseOrder() {
        orderModel.releaseOrder(orderId);
    }

    @Override
    public void onEvent(int eventType, Object... args) {
        // Reacts only to ORDER_EDITED for this presenter's order. The first argument must be an
        // OrderDto with a non-null orderId.
        if (eventType == OrderEvents.ORDER_EDITED) {
            if (((OrderDto) args[0]).orderId.equals(orderId)) {
                view.onOrderChanged();
            }
        }
    }

    @Override
    public void onHistoryOrderClicked(HistoryOrderVo orderVo) {
    }

    @Override
    public void onLegalActionClicked(ActionTarget target) {
        view.showFragment(LegalFragment.newInstance(target));
    }

    @Override
    public void onViewResumed() {
    }

    @Override
    public void onCloseClicked() {
        view.close();
    }

    @Override
    public void onOrderItemClicked(OrderItem item, TenantFullDto tenant) {
        // Items that cannot be edited ignore the click. For the others, the store and its menu
        // item are loaded and the item editor opens.
        if (item.isEditable()) {
            getStore().flatMap(store -> loadMenuItem(tenant, item, (StoreFullDto) store))
                    .subscribe(pair -> openOrderItem(item, (Pair) pair), e -> onOrderItemError((Throwable) e));
        }
    }

    private static Single loadMenuItem(TenantFullDto tenant, OrderItem item, StoreFullDto store) {
        // Outside the tenant app, the store's tenant takes the given tenant's bitSettings. This
        // changes the store object from getStore in place, which is order.store when an order is
        // loaded.
        if (!UiUtils.isTenantApp()) {
            store.tenant.bitSettings = tenant.bitSettings;
        }
        return StoreRepository.getInstance().getMenuItem(store.id, item.menuItemId)
                .map(menuItem -> pairOf(store, menuItem));
    }

    private static Pair pairOf(StoreFullDto store, MenuItemDto menuItem) {
        // Pairs the store with the menu item so that both reach openOrderItem through a single
        // emission.
        return Pair.create(store, menuItem);
    }

    @Override
    public void removePaymentInstrument(PaymentInstrument instrument, boolean closeActivity) {
        // The store gives the payment processor and its hash that the removal needs; success
        // clears the instrument in onInstrumentRemoved.
        getStore().flatMap(store -> removeInstrument(instrument, (StoreFullDto) store))
                .subscribe(response -> onInstrumentRemoved(closeActivity, (PosBaseResponse) response),
                        e -> onInstrumentRemoveFailed((Throwable) e));
    }

    @Override
    public void onPaymentInfoClicked() {
        ProfileStorage.trackFunnelStep(FunnelStep.FUNNEL_STEP_PAYMENT_INFO);
        view.showPaymentInfo();
    }

    @Override
    public void onPartySizeClicked() {
        view.openPartySize(order.partySize);
    }

    @Override
    public void onOptionsSelected(List<String> options) {
        // The selected options are synced and the view is told the order changed.
        order.setSelectedOptions(options);
        OrderDto orderDto = new OrderDto(order);
        view.showOrder(order);
        saveOrder(orderDto);
        view.onOrderChanged();
    }

    @Override
    public void onLoadingFinished() {
        view.onOrderLoaded();
    }

    @Override
    public void onTableSelected(FloorPlan floorPlan, TableDto table) {
        // Only the table is stored on the order; the table change is synced and reported to the
        // view.
        order.table = table;
        OrderDto orderDto = new OrderDto(order);
        view.showOrder(order);
        saveOrder(orderDto);
        view.onOrderChanged();
    }

    @Override
    public void setActionsEnabled(boolean enabled) {
        view.setActionsEnabled(enabled);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        view.setProgressVisible(visible);
    }

    @Override
    public void onStoreClicked(StoreLessDto store) {
        // Opens the plain store list at this store, even for a multi-store order.
        view.openStoreSelection(store.id, store.name);
    }

    /**
     * A sent order is shown on its status screen, which ends it as the current order; one paid online
     * has its payment page opened over it.
     */
    private void onOrderPlaced(OrderVo.Type type, OrderDto orderDto) {
        view.showOrderPlaced();
        if (type == OrderVo.Type.PAY) {
            view.openPayment(order.orderId, order.paymentInstrument);
        }
    }

    private void onPlaceOrderError(Throwable error) {
        // Invalid items are removed from the stored order, and checkout resets so the user sees
        // the changed cart.
        if (error instanceof OrderItemsInvalidException) {
            orderModel.removeInvalidItems(orderId);
            view.onOrderChanged();
            view.resetCheckout();
        } else if (error instanceof PosErrorContainer) {
            PosErrorContainer containerError = (PosErrorContainer) error;
            if (containerError.hasError(PosErrorCode.CONTACT_NOT_VERIFIED)) {
                view.showContactNotVerified();
            } else if (containerError.hasError(PosErrorCode.STORE_CLOSED)) {
                view.showStoreClosed(order.store);
                view.resetCheckout();
            } else if (containerError.hasError(PosErrorCode.INVALID_ORDER_STATUS)) {
                view.resetCheckout();
            } else {
                view.resetCheckout();
                view.showError(error);
            }
        } else {
            // This is where checkVerified's PosException lands. It shows the verification-required
            // screen and returns without resetting checkout, which is a different prompt from the
            // one used for a container error with the same code.
            if (error instanceof PosException) {
                PosException exception = (PosException) error;
                if (exception.getErrorCode() != null
                        && exception.getErrorCode() == PosErrorCode.CONTACT_NOT_VERIFIED) {
                    view.showVerificationRequired();
                    return;
                }
            }
            view.resetCheckout();
            view.showError(error);
        }
    }

    private void openOrderItem(OrderItem orderItem, Pair storeAndMenuItem) {
        // The pair comes from loadMenuItem: the store first, then the menu item.
        StoreFullDto storeDto = (StoreFullDto) storeAndMenuItem.first;
        MenuItemDto menuItem = (MenuItemDto) storeAndMenuItem.second;
        view.openOrderItem(orderItem, storeDto, menuItem);
    }

    private void onOrderItemError(Throwable throwable) {
        view.showError(throwable);
    }

    private void onAsSoonAsPossibleSelected(DialogInterface dialog) {
        // A null delivery time is the "as soon as possible" choice. It is saved locally only,
        // while a delay choice is synced.
        order.deliveryTime = null;
        OrderDto orderDto = new OrderDto(order);
        orderModel.saveLocally(orderDto);
        view.showOrder(order);
    }

    private void onDelaySelected(DeliveryDelay deliveryDelay, DialogInterface dialog) {
        Calendar calendar = Calendar.getInstance();
        // The delay counts from the current device time, so a delay of 900,000 ms chosen at 12:00
        // gives 12:15.
        calendar.setTimeInMillis(System.currentTimeMillis() + deliveryDelay.getDelayAmountMs());
        order.deliveryTime = calendar.getTime();
        OrderDto orderDto = new OrderDto(order);
        saveOrder(orderDto);
        view.showOrder(order);
    }

    private void onOtherDateSelected(OrderDto orderDto, DialogInterface dialog) {
        // Opens the picker at the time that was stored when the chooser was built.
        view.showDateTimePicker(orderDto.deliveryTime, view.getString(R.string.takeout_time), false);
    }

    private void onRemoveCardClicked(PaymentInstrument paymentInstrument, boolean closeActivity, DialogInterface dialog) {
        // The dialog is not used here; the removal itself reports success or failure.
        removePaymentInstrument(paymentInstrument, closeActivity);
    }

    // ADDRESS

    @Override
    public void onAddressClicked() {
        // A tenant that uses neither tenant zones nor tenant addresses checks addresses against
        // the store's own zones. Otherwise the tenant and its delivery zones are loaded under a
        // trace, and the subscription is handed to the view.
        chooserItems = new ArrayList<>();
        TenantLessDto tenant = order.store.tenant;
        if (!tenant.usesTenantZones() && !tenant.usesTenantAddresses()) {
            showAddresses(order.store.getDeliveryZones());
            return;
        }
        // The tracer's value only starts the chain and is ignored by loadTenant.
        view.addSubscription(tracer.start("onAddressClicked")
                .flatMap(o -> loadTenant(o))
                .flatMap(tenantDto -> loadTenantDeliveryZones(tenant, (TenantFullDto) tenantDto))
                .doOnUnsubscribe(() -> finishTrace("onAddressClicked"))
                .subscribe(response -> onDeliveryZonesLoaded((PosBaseResponse) response),
                        e -> onDeliveryZonesError((Throwable) e)));
    }

    private void showAddresses(List<DeliveryZoneDto> deliveryZones) {
        // Each profile address is matched against the zones; an address that falls outside every
        // zone is shown disabled and unselected, and tapping it shows a message.
        for (ProfileAddress profileAddress : addresses) {
            DeliveryZoneDto deliveryZone = DeliveryZoneDto.findZone(profileAddress.getLocation(), deliveryZones);
            boolean deliverable = deliveryZone != null;
            ChooserItem chooserItem = new ChooserItem(AddressFormatter.format(profileAddress), di -> {
                if (deliverable) {
                    onAddressSelected(profileAddress);
                } else {
                    ProgressHelper.showMessage(R.string.address_not_in_delivery_zone_title);
                }
            }, ChooserItem.Type.ADDRESS);
            chooserItem.setIcon(R.drawable.ic_location);
            // The selected flag also decides dismissal in onChooserItemClicked: tapping a
            // deliverable address closes the dialog, tapping one outside the zones leaves it open.
            chooserItem.selected = deliverable;
            chooserItem.enabled = deliverable;
            chooserItems.add(chooserItem);
        }
        // The add-address entry passes on the store's country code, or null when the store has no
        // address, and the zones, so the new address can be checked against them.
        chooserItems.add(new ChooserItem(Application.getInstance().getString(R.string.add_address), di -> {
            AddNewAddressParams params = new AddNewAddressParams();
            AddressDto address = order.store.address;
            params.countryCode = address != null ? address.countryCode : null;
            params.deliveryZones = deliveryZones;
            view.openAddNewAddress(params);
        }, ChooserItem.Type.ADD_ADDRESS));
        ProfileStorage.trackFunnelStep(FunnelStep.FUNNEL_STEP_ADDRESS);
        view.showChooser(chooserItems);
    }

    private void onChooserItemClicked(DialogInterface dialog, int which) {
        ChooserItem selectedChooserItem = null;

        if (chooserItems != null) {
            // The position must fall within chooserItems, which holds only while the list shown is
            // the one last built.
            selectedChooserItem = chooserItems.get(which);
            Action1 onClickListener = selectedChooserItem.getAction();
            if (onClickListener != null) {
                onClickListener.call(dialog);
            }
        }

        // With no chooser list the dialog always closes; otherwise it closes only for an item
        // marked selected.
        if (selectedChooserItem == null || selectedChooserItem.selected) {
            dialog.dismiss();
        }
    }

    @Override
    public DialogInterface.OnClickListener getChooserClickListener() {
        return (dialog, which) -> onChooserItemClicked(dialog, which);
    }

    private static Single loadTenant(Object o) {
        return Application.getComponent().getTenantRepository().getTenant();
    }

    private void onDeliveryZonesLoaded(PosBaseResponse posBaseResponse) {
        // The response result must be a ListResponse of compact zones, which are converted to full
        // zones, with true passed to the conversion, before the addresses are checked.
        List<CompactDeliveryZoneDto> deliveryZoneDtos = ((ListResponse) posBaseResponse.result).results;
        List<DeliveryZoneDto> deliveryZones = CompactDeliveryZoneDto.toDeliveryZones(deliveryZoneDtos, true);
        showAddresses(deliveryZones);
    }

    private void onDeliveryZonesError(Throwable throwable) {
        Logger.logException(throwable);
        view.showError(throwable);
    }

    private Single loadTenantDeliveryZones(TenantLessDto tenantLessDto, TenantFullDto tenantDto) {
        String profileAddressId = null;
        // The profile address id is sent only when the loaded tenant is the order store's own
        // tenant; otherwise null is sent. The request also carries the order's delivery time.
        if (tenantDto != null && Objects.equals(tenantDto.tenantId, tenantLessDto.tenantId)) {
            profileAddressId = tenantDto.getProfileAddressId();
        }
        return Application.getComponent().getDeliveryZoneService().getTenantDeliveryZones(new TenantDeliveryZonesRequestDto(tenantLessDto.tenantId, order.deliveryTime, profileAddressId));
    }

    // STORE

    private Single getStore() {
        // Without a loaded order the store comes from the stored order; with one it is order.store
        // at once, without a load.
        return order == null ? orderModel.getOrder(orderId).map(orderDto -> storeOf(orderDto)) : Single.just(order.store);
    }

    private static StoreFullDto storeOf(OrderDto orderDto) {
        return orderDto.store;
    }

    @Override
    public void onStoreSelected(StoreLessDto store) {
        // For a different store, the reset order is sent with newStoreId through saveOrder, and
        // onOrderSaved then posts STORE_CHANGED. For the same store, the reset is applied only
        // locally and nothing is synced. Without an order the store becomes the selected one and
        // its order loads.
        if (order == null) {
            Application.getInstance().getSessionManager().setStoreId(store.id);
            loadInitialData(false);
            return;
        }
        // Store ids are compared as strings; the same id chosen again takes the local-only path.
        boolean sameStore = store.id.equals(order.store.id);

        OrderDto old = new OrderDto(order);
        old.resetForStoreChange();
        if (!sameStore) {
            Logger.debug(TAG, "storeSelectionOnStoreSelected going to update store id from " + order.store.id + " to " + store.id);
            old.newStoreId = store.id;
            saveOrder(old);
        } else {
            Logger.debug(TAG, "storeSelectionOnStoreSelected selected old store, skip sync, persist locally " + store.id);
            orderModel.saveLocally(old);
            order.update(old);
        }
        view.showOrder(order);
        view.onOrderChanged();
    }

    private void showSummary(OrderDto orderDto, StoreFullDto storeDto) {
        view.showOrderSummary(orderDto, storeDto);
    }

    private Single validateOrderItems(OrderVo pattern) {
        // Loads the store's menu and fails the chain with OrderItemsInvalidException when any item
        // is not on it.
        return StoreRepository.getInstance().getMenu(pattern.store.id)
                .flatMap(items -> validateItems(pattern, (List) items));
    }

    @Override
    public boolean canSkipAddress() {
        // An address can be skipped for any multi-store order and for every type other than
        // DELIVERY.
        return order.isMultiStore() || order.orderType != OrderDto.OrderType.DELIVERY;
    }

    @Override
    public Single getCurrentLocationAddress() {
        PosLocation location = Application.getComponent().getLocationProvider().getLastLocation();
        // No known location gives a Single that emits null rather than failing.
        if (location == null) {
            return Single.just(null);
        } else {
            return Single.just(new ProfileAddress(location));
        }
    }

    @Override
    public Single getDeliveryTimes() {
        // Without an order, null is emitted instead of an error.
        if (order == null) {
            return Single.just(null);
        }

        // The estimate is the chosen time plus the store's delivery duration in milliseconds:
        // 12:00 plus 2,700,000 gives 12:45. No chosen time means no estimate.
        Date estimatedDeliveryTime = (order.deliveryTime != null) ?
                new Date(order.deliveryTime.getTime() + order.store.getDeliveryDuration()) : null;
        return orderModel.getDeliveryTimes(order.store.id, null, order.deliveryTime, estimatedDeliveryTime);
    }

    @Override
    public Single getPaymentInstruments() {
        // Online instruments are loaded through the store's processor and merged with the store's
        // payment types in collectInstruments.
        return getStore().flatMap(storeDto -> loadInstruments((StoreFullDto) storeDto));
    }

    @Override
    public Single getFloorPlans() {
        return getStore().map(storeDto -> floorPlansOf((StoreFullDto) storeDto));
    }

    @Override
    public String getStoreId() {
        return storeId;
    }

    @Override
    public Boolean isOnlinePaymentDisabled() {
        // Needs a loaded order, and reads the disabled flag of the store's processor settings.
        return order.store.getPaymentProcessor().settings.disabled;
    }

    private static List floorPlansOf(StoreFullDto store) {
        return store.floorPlans;
    }

    private Single loadInstruments(StoreFullDto store) {
        return store.getPaymentProcessor().getInstruments(store)
                .map(res -> filterInstruments(store, (List) res));
    }

    private List filterInstruments(StoreFullDto store, List onlineInstruments) {
        return collectInstruments(store, onlineInstruments);
    }

    @Override
    public Single loadOrder() {
        // Reads the stored order, refetches it when its store is marked as changed, and builds the
        // view model together with the profile and the full store.
        return orderModel.getOrder(orderId)
                .map(o -> needsRefresh(o))
                .flatMap(b -> fetchOrder(b))
                .flatMap(o -> buildOrderVo((OrderDto) o));
    }

    private static Boolean needsRefresh(OrderDto order) {
        // The order's store must be non-null; its isChanged flag decides the refetch.
        return order.store.isChanged();
    }

    private Single fetchOrder(Boolean changed) {
        if (changed.booleanValue()) {
            return orderModel.refreshOrder(orderId);
        } else {
            return orderModel.getOrder(orderId);
        }
    }

    private Single buildOrderVo(OrderDto orderDto) {
        // zip waits for both the profile and the store; if either fails, the whole load fails and
        // buildOrder does not run.
        return Single.zip(
                loadProfile(),
                Application.getComponent().getStoreService().getStore(orderDto.getStoreId()),
                (user, storeDto) -> buildOrder(orderDto, (ProfileDto) user, storeDto));
    }

    /**
     * Building the order also caches it and updates storeId and orderId from it, after a past
     * delivery time is cleared. The newest local copy is used, so a save answered while the
     * profile and store loaded is not undone.
     */
    private OrderVo buildOrder(OrderDto orderDto, ProfileDto user, StoreFullDto store) {
        OrderDto local = orderModel.getLocalOrder(orderDto.orderId);
        if (local != null) orderDto = local;
        OrderVo modelOrder = resetPastDeliveryTime(mapOrder(orderDto, user, store, source));
        order = modelOrder;
        storeId = order.store.id;
        orderId = modelOrder.orderId;
        // Records the tenant id in shared preferences only when the store has a tenant.
        if (store.tenant != null) SharedPrefs.putString(AppConstants.TENANT_ID, store.tenant.tenantId);
        return order;
    }

    // ORDER

    private void applyOrder(OrderDto orderDto) {
        // Before the order is built there is no view model to update, so the saved DTO is only
        // logged as missing.
        if (order == null) {
            Logger.warn(TAG, "onOrderEditionDone: order vo is null");
        } else {
            order.update(orderDto);
        }
    }

    private void saveOrder(OrderDto orderDto) {
        // The old store id is read before the sync starts, so onOrderSaved can tell whether the
        // answer moved the order to another store.
        OrderDto old = orderModel.getLocalOrder(orderDto.orderId);
        String oldStoreId = old != null ? old.getStoreId() : null;
        // The subscription is handed to the view. A failure is only logged, and the screen keeps
        // its local edit.
        view.addSubscription(orderModel
                .updateOrder(orderDto, true)
                .subscribe(res -> onOrderSaved(oldStoreId, res),
                        e -> Logger.logException(e)));
    }

    /**
     * STORE_CHANGED carries the saved order and the previous store id. storeId and the selected
     * store follow the saved store, and the order screen reloads from it (a reload begun before the
     * move shows the old store). A null order is an answer overtaken by a later edit.
     */
    private void onOrderSaved(String oldStoreId, OrderDto orderDto) {
        if (orderDto == null) return;
        applyOrder(orderDto);
        if (order != null) view.showOrder(order);
        // A null old store id, meaning the order was not stored yet, counts as a store change too.
        if (!orderDto.store.id.equals(oldStoreId)) {
            storeId = orderDto.store.id;
            Application.getInstance().getSessionManager().setStoreId(storeId);
            view.onOrderChanged();
            OrderEvents.getInstance().post(OrderEvents.STORE_CHANGED, orderDto, oldStoreId);
        }
    }

    private OrderVo resetPastDeliveryTime(OrderVo order) {
        // Compares against the repository's current time. Only delivery orders are affected, and
        // only when the store does not show a future menu: a 10:00 delivery time seen at 11:00
        // becomes null, which means "as soon as possible".
        Calendar calendar = Application.getComponent().getOrderRepository().getCurrentTime();
        if (order.orderType == OrderDto.OrderType.DELIVERY) {
            Date deliveryTime = order.deliveryTime;
            if (deliveryTime != null && deliveryTime.before(calendar.getTime()) && !order.store.showFutureMenu) {
                order.deliveryTime = null;
            }
        }
        return order;
    }

    // Opens the step that is still missing; only the states PAY and PLACE allow placing the order.
    private OrderVo.Type checkOrderState(OrderVo order) {
        // The order decides its own state; each case below opens that step's screen or message.
        OrderVo.Type type = order.getState();

        switch (type) {
            case STORE: {
                StoreLessDto store = order.store;
                onStoreSelectionClicked(store.id, store.name);
                break;
            }
            case TIME:
                onTimeClicked();
                break;
            case ADDRESS:
                onAddressClicked();
                break;
            case STORE_CLOSED:
                view.showStoreClosed(order.store);
                view.resetCheckout();
                break;
            case TABLE:
                onTableClicked();
                break;
            case PARTY_SIZE:
                onPartySizeClicked();
                break;
            case NOTE:
                onNoteClicked();
                break;
            case PAYMENT_INFO:
                onPaymentInfoClicked();
                break;
            case SUMMARY:
                onSummaryClicked();
                break;
            case AGE_RESTRICTION:
                view.showAgeRestriction();
                break;
            case PAY:
            case PLACE:
                return type;
            default:
                break;
        }
        return null;
    }

    private void proceedCheckout() {
        // Resetting the checkout control is the whole step.
        view.resetCheckout();
    }

    private static Single verifyProfile(OrderVo order) {
        // Fetches the profile from the service, unwraps its result and passes the order on only
        // when the contact and device checks hold.
        return Application.getComponent().getProfileService().getProfile()
                .map(profile -> profileOf(profile))
                .flatMap(profile -> checkVerified(order, profile));
    }

    private static ProfileDto profileOf(ProfileResponse profile) {
        return profile.result;
    }

    private static Single checkVerified(OrderVo order, ProfileDto profile) {
        // Placing an order needs a contact that exists and is confirmed, and a verified device.
        // The thrown PosException becomes the Single's error inside flatMap and reaches
        // onPlaceOrderError.
        if ((profile.getContact() == null || !profile.getContact().isConfirmed)
                || !profile.isDeviceVerified) {
            throw new PosException(PosErrorCode.CONTACT_NOT_VERIFIED);
        }
        return Single.just(order);
    }

    private Single prepareOrder(OrderVo.Type type, OrderVo order) {
        // Builds from the field order, which is the same object that entered the chain. A PAY
        // order is synced, with false passed to updateOrder, and the server's DTO is used; a PLACE
        // order returns the copy unsaved.
        OrderDto orderDto = new OrderDto(this.order);
        if (type == OrderVo.Type.PAY) {
            return orderModel.updateOrder(orderDto, false);
        } else {
            return Single.just(orderDto);
        }
    }

    private void onRatedOrderRefreshed(OrderCallback orderCallback, OrderDto orderDto) {
        // Applies the refreshed order after rating and calls onFinish even when no rating callback
        // was supplied to the view.
        this.order.update(orderDto);
        view.hideProgress();
        view.showOrder(order);

        if (orderCallback != null) {
            orderCallback.onFinish();
        }
    }

    private void onRatedOrderRefreshFailed(OrderCallback orderCallback, Throwable error) {
        view.hideProgress();
        view.showError(error);
        if (orderCallback != null) {
            orderCallback.onFinish();
        }
    }

    private Observable checkMenuForOrder(String storeId, String orderId) {
        // Wraps two steps in one Observable: load the store's menu on the computation scheduler,
        // then get the menu and emit the order's invalid item ids once before completing.
        return Observable.create(emitter -> emitMenuCheck(storeId, orderId, (Subscriber) emitter));
    }

    private static void emitMenuCheck(String storeId, String orderId, Subscriber emitter) {
        // The menu is loaded off the main thread and its result is delivered back on the main
        // thread.
        Single menuLoading = StoreRepository.getInstance().loadMenu(storeId).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        menuLoading.subscribe(loaded -> onMenuLoaded(storeId, orderId, emitter, (Boolean) loaded),
                e -> emitter.onError((Throwable) e));
    }

    private static void onMenuLoaded(String storeId, String orderId, Subscriber emitter, Boolean loaded) {
        Single menu = StoreRepository.getInstance().getMenu(storeId);
        menu.subscribe(items -> emitInvalidItems(orderId, emitter, (List) items),
                e -> emitter.onError((Throwable) e));
    }

    private static void emitInvalidItems(String orderId, Subscriber emitter, List menu) {
        // The ids of items not found in the menu are emitted as one list, and the stream then
        // completes.
        emitter.onNext(Application.getComponent().getOrderRepository().findInvalidItems(menu, orderId));
        emitter.onCompleted();
    }

    private OrderVo mapOrder(OrderDto orderDto, ProfileDto user, StoreFullDto store, String openFormAfterOrderUpdate) {
        OrderVo order = Application.getComponent().getOrderMapper().map(orderDto, user, store, openFormAfterOrderUpdate);
        // Replaces the shared address list with the profile's addresses, turning null into an
        // empty list so later loops can iterate it.
        addresses = user.getAddresses();
        if (addresses == null) {
            addresses = new ArrayList<>();
        }

        return order;
    }

    @Override
    public void rateOrder(Integer rating, OrderCallback callback) {
        // onStart runs before the request. onFinish runs after the refreshed order is shown or
        // after either step fails.
        if (callback != null) {
            callback.onStart();
        }
        orderModel.rateOrder(orderId, rating)
                .subscribe(res -> onOrderRated(callback, res),
                        e -> onRateFailed(callback, e));
    }

    private void onOrderRated(OrderCallback callback, PosBaseResponse posBaseResponse) {
        // After the rating succeeds, the order is refetched off the main thread so that it carries
        // the rating.
        orderModel.refreshOrder(orderId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderDto -> onRatedOrderRefreshed(callback, orderDto),
                        e -> onRatedOrderRefreshFailed(callback, e));
    }

    private void onRateFailed(OrderCallback callback, Throwable throwable) {
        view.hideProgress();
        view.showError(throwable);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private List<PaymentInstrument> collectInstruments(StoreFullDto store, List<PaymentInstrument> onlinePms) {
        // Walks the store's payment types in order. Types A and MOBILE enabled, B disabled, with
        // two saved online instruments, give A, MOBILE and then the two online ones. MOBILE is
        // skipped with its online instruments when the processor is disabled or the store has no
        // processor hash.
        List<PaymentInstrument> pms = new ArrayList<>();

        for (SupportedPaymentTypeDto supportedPaymentType : store.supportedPaymentTypes) {
            if (!supportedPaymentType.isEnabled) {
                continue;
            }
            if (supportedPaymentType.paymentType == OrderDto.PaymentType.MOBILE) {
                if (store.getPaymentProcessor().settings.disabled || TextUtils.isEmpty(store.paymentProcessorHash)) {
                    continue;
                }
                pms.add(PaymentInstrument.create(supportedPaymentType.paymentType, store.paymentProcessorType));
                if (onlinePms != null) {
                    pms.addAll(onlinePms);
                }
            } else {
                pms.add(PaymentInstrument.create(supportedPaymentType.paymentType, store.paymentProcessorType));
            }
        }
        return pms;
    }

    private static Single validateItems(OrderVo order, List menu) {
        // The repository compares the stored order's items with the menu; an empty list lets the
        // order pass on.
        final List<String> unrecognisedIds = Application.getComponent().getOrderRepository().findInvalidItems(menu, order.orderId);

        if (unrecognisedIds.isEmpty()) {
            return Single.just(order);
        } else {
            return Single.error(new OrderItemsInvalidException(unrecognisedIds));
        }
    }

    private static Single removeInstrument(PaymentInstrument paymentInstrument, StoreFullDto store) {
        // The store's processor removes the instrument, given the store id and the processor hash.
        return store.getPaymentProcessor()
                .removeInstrument(paymentInstrument, store.id, store.paymentProcessorHash);
    }

    private void onInstrumentRemoved(boolean closeActivity, PosBaseResponse response) {
        // Clears the removed instrument from the order, syncs the order and reopens payment info,
        // so another instrument can be chosen.
        order.paymentInstrument = null;
        final OrderDto orderDto = new OrderDto(order);

        view.showOrder(order);
        saveOrder(orderDto);

        if (closeActivity) {
            view.onOrderChanged();
        }
        view.showPaymentInfo();
        view.hideProgress();
    }

    private void onInstrumentRemoveFailed(Throwable throwable) {
        view.showError(throwable);
        view.hideProgress();
    }

    // The past-order names of the presenter contract (OrderHistoryView). Where a method has a
    // live twin of the same meaning it forwards to it; the history-only actions do nothing here.

    @Override
    public void onDeliveryTimeChanged(Date deliveryDateTime) {
        onDeliveryTimeSelected(deliveryDateTime);
    }

    @Override
    public void onOrderTypeChanged(OrderDto.OrderType type) {
        onOrderTypeSelected(type);
    }

    @Override
    public void onMenuItemAdded(MenuItemVo menuItem, BigDecimal itemWeight, ItemOptions itemOptions, String itemUnit, String orderItemId) {
        onItemEdited(menuItem, itemWeight, itemOptions, itemUnit, orderItemId);
    }

    @Override
    public void onOrderItemChanged(OrderItem item, TenantFullDto storeFull) {
        onOrderItemClicked(item, storeFull);
    }

    @Override
    public void onQuantityChanged(Integer qty) {
        onPartySizeSelected(qty);
    }

    @Override
    public void onPaymentError(Throwable throwable) {
        handleOrderError(throwable);
    }

    @Override
    public DialogInterface.OnClickListener getConfirmListener() {
        return getChooserClickListener();
    }

    @Override
    public void rateOrder(Integer rating, OrderHolderActions actions) {
        // Rates without a callback, so no start or finish is signalled; the actions argument is
        // not passed on.
        rateOrder(rating, (OrderCallback) null);
    }

    @Override
    public boolean isEditable() {
        // The inverse of the readOnly flag set in the constructor.
        return !readOnly;
    }

    @Override
    public void onResume() {
        onViewResumed();
    }

    @Override
    public void onCancel() {
        onCancelClicked();
    }

    @Override
    public void onBack() {
        onBackClicked();
    }

    @Override
    public void onSubmit() {
        onPlaceOrderClicked();
    }

    @Override
    public void showNote() {
        onNoteClicked();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public Boolean isCheckoutEnabled() {
        return Boolean.TRUE;
    }

    @Override
    public Single getPendingStream() {
        // Returns null rather than a Single, so a caller must check before subscribing; the same
        // holds for getDiscountStream.
        return null;
    }

    @Override
    public Single getDiscountStream() {
        return null;
    }

    @Override
    public void fetchOrderStatus() {
    }

    @Override
    public void repeatOrder(HistoryOrderVo order) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void showOrder() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onCartCleared() {
    }

    @Override
    public void clearNote() {
    }

    @Override
    public void onTipChanged(BigDecimal tip) {
    }

    @Override
    public void onAddressEdit() {
    }

    @Override
    public void setFavorite(boolean favorite) {
    }

    @Override
    public void onFormReset() {
    }

    @Override
    public void setLoading(boolean show) {
    }

    @Override
    public void onReorderRequested() {
    }

    @Override
    public void onPaymentResult(PaymentResult paymentResult) {
        // Paid, the status screen under the page stays; unpaid, it is told over that screen.
        if (!paymentResult.success) {
            view.showOrderNotPaid();
        }
    }

    /** The order was already sent: only its payment page opens again. */
    @Override
    public void onRetryPayment() {
        // Needs a loaded order, and reuses the instrument that was chosen when the order was
        // placed.
        view.openPayment(order.orderId, order.paymentInstrument);
    }

    @Override
    public void onOrderItemRemoved(OrderItem orderItem) {
    }

    @Override
    public void onRatingSubmitted() {
    }

    @Override
    public void onInstrumentSaved(PaymentInstrument instrument, boolean success) {
    }

    @Override
    public void onCouponApplied() {
    }

    @Override
    public void onStoreSelected(ProfileAddress model) {
    }

    @Override
    public void setPaymentEnabled(boolean enabled) {
    }

    @Override
    public void showDialog(String title, String message) {
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onMessageSent(String name, String phone) {
    }

    @Override
    public void onRetryRequested() {
    }
}
