package com.mirotra.customer.core.order.presenters;

import android.content.DialogInterface;

import com.mirotra.customer.core.order.fragments.DateTimePickerFragment;
import com.mirotra.customer.core.order.fragments.FloorPlanFragment;
import com.mirotra.customer.core.order.fragments.OrderSummaryFragment;
import com.mirotra.customer.core.order.fragments.PromoCodeAddFragment;
import com.mirotra.customer.core.order.fragments.RatingFragment;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.payment.fragments.PaymentFragment;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.common.models.ProfileAddress;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import java.math.BigDecimal;
import java.util.Date;

import mg.OrderHolderActions;

import oh.ItemOptions;
import cf.PaymentResult;
import tm.i_2;

/**
 * Presenter contract for a past order. It extends the fragment listener interfaces so that one
 * presenter receives the rating, payment, floor plan, promo filter, date picker and summary
 * callbacks.
 */
public interface OrderHistoryView extends RatingFragment.Listener, PaymentFragment.Listener, FloorPlanFragment.Listener, PromoCodeAddFragment.FilterListener, DateTimePickerFragment.Listener, OrderSummaryFragment.Listener {

    void fetchOrderStatus();

    void repeatOrder(HistoryOrderVo order);

    void onRetry();

    void onPaymentError(Throwable throwable);

    void showOrder();

    void onOrderTypeChanged(OrderDto.OrderType type);

    void onRefresh();

    /**
     * False means the order screen must not offer changes.
     */
    boolean isEditable();

    void onDeliveryTimeChanged(Date deliveryDateTime);

    void setProgressVisible(boolean show);

    void onOrderItemChanged(OrderItem item, TenantFullDto storeFull);

    void onCartCleared();

    void onPaymentInstrumentSelected(PaymentInstrument instrument, boolean persistent);

    void onResume();

    Boolean isCheckoutEnabled();

    void onMenuItemAdded(MenuItemVo menuItem, BigDecimal amount, ItemOptions itemOptions, String menuDescription, String imageUrl);

    void clearNote();

    void onTipChanged(BigDecimal tip);

    void onAddressEdit();

    void onCancel();

    void rateOrder(Integer rating, OrderHolderActions actions);

    void onBack();

    void onSubmit();

    DialogInterface.OnClickListener getConfirmListener();

    i_2 getPendingStream();

    void setFavorite(boolean favorite);

    void onFormReset();

    /**
     * Loads the order for getOrderId(). Callers use the returned stream to get the loaded order.
     */
    i_2 loadOrder();

    void setLoading(boolean show);

    void onReorderRequested();

    void onPaymentResult(PaymentResult paymentResult);

    void onRetryPayment();

    /**
     * Declared again here although it is inherited from one of the listener interfaces.
     */
    @Override
    i_2 getDiscountStream();

    void onOrderItemRemoved(OrderItem orderItem);

    String getStoreId();

    void onRatingSubmitted();

    /**
     * Declared again here although it is inherited from one of the listener interfaces.
     */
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

}
