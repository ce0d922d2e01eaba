/*
 * Renders the current order, or a past one, as a vertical list of text rows and buttons built in
 * code. Each tap goes to the presenter that OrderHolderFragment.presenterOf returns, or to the
 * parent OrderHolderView for the menu, privacy policy and errors. reload subscribes to the
 * presenter's loadOrder and sends an OrderVo to refreshOrderItems or a HistoryOrderVo to
 * showHistoryOrder; both clear content and rebuild every row. The editable and checkoutEnabled
 * flags outlive these rebuilds and are applied again after each one. content and checkout exist
 * only between onCreateView and onDestroyView, and both render methods return early while content
 * is null.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.common.misc.ChooserOption;
import com.mirotra.customer.core.order.network.dtos.GiftItemResponseDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.presenters.OrderHistoryView;
import com.mirotra.customer.core.order.presenters.OrderHolderView;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.store.network.dtos.AddressDto;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;
import com.yumasoft.ypos.sushismile.customer.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.List;

import rx.Single;
import rx.Subscription;

/**
 * The order screen inside the order holder: shows the order the presenter loads (a live OrderVo
 * or a past HistoryOrderVo) and passes the taps to the presenter.
 */
public class OrderFragment extends BaseFragment {

    /**
     * Holds every row; onDestroyView sets it to null, so load results that arrive later are
     * dropped.
     */
    private LinearLayout content;
    private Button checkout;
    /**
     * The current loadOrder subscription, kept so the next reload or onDestroyView can end it.
     */
    private Subscription loading;
    /**
     * Kept apart from checkoutEnabled because checkout is enabled only when both are true:
     * setCheckoutEnabled(true) while editable is false leaves the button disabled until
     * setOrderEditable(true) applies it again.
     */
    private boolean editable = true;
    private boolean checkoutEnabled = true;

    public static OrderFragment newInstance(boolean openCheckout) {
        Bundle args = new Bundle();
        args.putBoolean("open_checkout", openCheckout);
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private OrderHistoryView presenter() {
        return OrderHolderFragment.presenterOf(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(requireContext());
        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        content.setPadding(padding, padding, padding, padding);
        scroll.addView(content);
        return scroll;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload();
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.unsubscribe();
        }
        content = null;
        checkout = null;
        super.onDestroyView();
    }

    @Override
    public void reload() {
        OrderHistoryView presenter = presenter();
        // There is nothing to draw into before the view exists or after it is destroyed, and
        // without a presenter there is no order to load.
        if (presenter == null || content == null) {
            return;
        }
        Single order = presenter.loadOrder();
        if (order == null) {
            return;
        }
        // Ending the previous load first keeps an older, slower result from overwriting a newer
        // one.
        if (loading != null) {
            loading.unsubscribe();
        }
        loading = order.subscribe(result -> {
            // Any other result type is ignored and leaves the current rows in place.
            if (result instanceof OrderVo) {
                refreshOrderItems((OrderVo) result);
            } else if (result instanceof HistoryOrderVo) {
                showHistoryOrder((HistoryOrderVo) result);
            }
        }, error -> {
            Logger.logException((Throwable) error);
            // The error is shown only when the parent is an OrderHolderView; otherwise it is only
            // logged.
            if (getParentFragment() instanceof OrderHolderView) {
                ((OrderHolderView) getParentFragment()).showError((Throwable) error);
            }
        });
    }

    public void reloadOrderView() {
        reload();
    }

    public void refreshOrder() {
        OrderHistoryView presenter = presenter();
        if (presenter == null) {
            return;
        }
        // Unlike reload, only an OrderVo result redraws; a failure is logged and the screen stays
        // as it was.
        Single refreshed = presenter.refreshOrder();
        if (refreshed != null) {
            refreshed.subscribe(result -> {
                if (result instanceof OrderVo) {
                    refreshOrderItems((OrderVo) result);
                }
            }, error -> Logger.logException((Throwable) error));
        }
    }

    public void setCheckoutEnabled(boolean enabled) {
        checkoutEnabled = enabled;
        if (checkout != null) {
            // Before the button exists only the flag is stored, and the next refreshOrderItems
            // applies it.
            checkout.setEnabled(enabled && editable);
        }
    }

    public void setOrderEditable(boolean enabled) {
        editable = enabled;
        if (content != null) {
            // Each direct child of content gets the same enabled state, whether it is a row, the
            // checkbox or a button; the next line then sets the checkout button again from both
            // flags.
            for (int i = 0; i < content.getChildCount(); i++) {
                content.getChildAt(i).setEnabled(enabled);
            }
        }
        setCheckoutEnabled(checkoutEnabled);
    }

    public void refreshOrderItems(OrderVo order) {
        if (content == null || order == null) {
            return;
        }
        OrderHistoryView presenter = presenter();
        // Every call rebuilds all rows in a fixed order: store, order types, items, menu link,
        // time, address, table, guests, options, gifts, payment, note, promo code, total, legal
        // checkbox, privacy link and checkout.
        content.removeAllViews();
        if (order.store != null) {
            addRow(getString(R.string.order_p_store, order.store.name),
                    v -> presenter.onStoreSelectionClicked(order.store.id, order.store.name));
        }
        addOrderTypes(presenter);
        if (order.orderItems == null || order.orderItems.isEmpty()) {
            // A null or empty item list shows one placeholder row with no click handler.
            addRow(getString(R.string.order_p_empty), null);
        } else {
            for (OrderItem item : order.orderItems) {
                // A tap on an item opens a two-option dialog. Edit loads the tenant first and only
                // then calls onOrderItemClicked with it, and Note calls onItemNoteClicked.
                addItem(item, v -> DialogHelper.createOptionsDialog(List.of(new ChooserOption(getString(R.string.order_p_item_edit),
                        d -> Application.getComponent().getTenantRepository().getTenant().subscribe(
                                tenant -> presenter.onOrderItemClicked(item, (TenantFullDto) tenant), e -> Logger.logException((Throwable) e))),
                        new ChooserOption(getString(R.string.order_p_item_note), d -> presenter.onItemNoteClicked(item))), requireContext()).show());
            }
        }
        addRow(getString(R.string.section_menu), v -> ((OrderHolderView) getParentFragment()).showMenu());
        // A null delivery time shows the as-soon-as-possible text.
        addRow(order.deliveryTime != null
                ? getString(R.string.order_p_time, DateFormat.getDateTimeInstance().format(order.deliveryTime))
                : getString(R.string.order_p_time_asap), v -> presenter.onTimeClicked());
        // The address row appears only for delivery orders, just as the guests row below appears
        // only for dine-in.
        if (order.orderType == OrderDto.OrderType.DELIVERY) {
            addRow(order.deliveryAddress != null
                    ? getString(R.string.order_p_address, addressText(order.deliveryAddress))
                    : getString(R.string.order_p_address_none), v -> presenter.onAddressClicked());
        }
        // The table row is shown only when the order allows table selection, and it is labelled
        // with the table's name, or its id when the name is null.
        if (order.isTableSelectionAvailable()) {
            addRow(order.table != null
                    ? getString(R.string.order_p_table, order.table.name != null ? order.table.name : order.table.tableId)
                    : getString(R.string.order_p_table_none), v -> presenter.onTableClicked());
        }
        if (order.orderType == OrderDto.OrderType.DINE_IN) {
            addRow(order.partySize != null ? getString(R.string.order_p_guests, order.partySize)
                    : getString(R.string.order_p_guests_none), v -> presenter.onPartySizeClicked());
        }
        // Selected option names are joined with ", ", so two options A and B show as "A, B".
        addRow(order.selectedOptions.isEmpty() ? getString(R.string.order_p_options_none)
                : getString(R.string.order_p_options, String.join(", ", order.selectedOptions)), v -> presenter.onAdditionalOptionsClicked());
        for (GiftItemResponseDto gift : order.gifts) {
            addRow(getString(R.string.order_p_gift, gift.name, gift.quantity), null);
        }
        addRow(order.paymentInstrument != null
                ? getString(R.string.order_p_payment, String.valueOf(order.paymentInstrument))
                : getString(R.string.order_p_payment_none), v -> presenter.onPaymentInfoClicked());
        addRow(order.note != null && !order.note.isEmpty()
                ? getString(R.string.order_p_note, order.note)
                : getString(R.string.order_p_note_none), v -> presenter.onNoteClicked());
        addRow(order.hasPromoCode()
                ? getString(R.string.order_p_promo, order.getPromoCode())
                : getString(R.string.order_p_promo_none), v -> presenter.onPromoCodeClicked());
        if (order.totalPrice != null) {
            addRow(getString(R.string.order_p_total, order.totalPrice.toPlainString()), null);
        }
        CheckBox legal = new CheckBox(requireContext());
        legal.setText(R.string.order_p_legal);
        // The box is checked before the listener is attached, so setting the saved value does not
        // call onLegalAgreementChecked.
        legal.setChecked(order.legalAgreementIsChecked);
        legal.setOnCheckedChangeListener((button, checked) -> presenter.onLegalAgreementChecked(checked));
        content.addView(legal);
        addRow(getString(R.string.legal_privacy_policy_title), v -> ((OrderHolderView) getParentFragment()).showPrivacyPolicy());
        checkout = new Button(requireContext());
        checkout.setText(R.string.order_p_checkout);
        checkout.setOnClickListener(v -> presenter.onPlaceOrderClicked());
        content.addView(checkout);
        // Applied after the last row is added, so the enabled state reaches every new row
        // including checkout; a read-only presenter disables them all.
        setOrderEditable(editable && !presenter.isReadOnly());
    }

    public void showHistoryOrder(HistoryOrderVo order) {
        if (content == null || order == null) {
            return;
        }
        OrderHistoryView presenter = presenter();
        content.removeAllViews();
        // The rows of a past order have no click handlers; the repeat button is the only control.
        if (order.store != null) {
            addRow(getString(R.string.order_p_store, order.store.name), null);
        }
        if (order.status != null) {
            addRow(getString(R.string.order_p_status, order.status), null);
        }
        if (order.orderItems != null) {
            for (OrderItem item : order.orderItems) {
                addItem(item, null);
            }
        }
        if (order.totalPrice != null) {
            addRow(getString(R.string.order_p_total, order.totalPrice.toPlainString()), null);
        }
        Button repeat = new Button(requireContext());
        repeat.setText(R.string.order_p_repeat);
        repeat.setOnClickListener(v -> presenter.repeatOrder(order));
        content.addView(repeat);
        // Called only after all history rows are on screen.
        presenter.showOrder();
    }

    public void onHistoryOrderChanged(HistoryOrderVo order) {
        showHistoryOrder(order);
    }

    private void addOrderTypes(OrderHistoryView presenter) {
        LinearLayout types = new LinearLayout(requireContext());
        // Three buttons side by side, each passing its own order type to onOrderTypeSelected.
        types.setOrientation(LinearLayout.HORIZONTAL);
        addTypeButton(types, presenter, OrderDto.OrderType.DELIVERY, R.string.order_p_type_delivery);
        addTypeButton(types, presenter, OrderDto.OrderType.TAKE_OUT, R.string.order_p_type_takeout);
        addTypeButton(types, presenter, OrderDto.OrderType.DINE_IN, R.string.order_p_type_dine_in);
        content.addView(types);
    }

    private void addTypeButton(LinearLayout types, OrderHistoryView presenter, OrderDto.OrderType type, int titleRes) {
        Button button = new Button(requireContext());
        button.setText(titleRes);
        button.setOnClickListener(v -> presenter.onOrderTypeSelected(type));
        types.addView(button);
    }

    private void addItem(OrderItem item, View.OnClickListener onNote) {
        // The server total is preferred over the local one; with neither, the price slot is an
        // empty string.
        BigDecimal price = item.totalPrice != null ? item.totalPrice : item.localTotalPrice;
        addRow(getString(R.string.order_p_item, item.name, item.quantity, price != null ? price.toPlainString() : ""), onNote);
    }

    private void addRow(String text, View.OnClickListener onClick) {
        TextView row = new TextView(requireContext());
        row.setText(text);
        row.setTextSize(18);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        // Each row gets half the panel padding above and below.
        row.setPadding(0, padding / 2, 0, padding / 2);
        // Rows without a listener, such as totals and gifts, do not respond to taps.
        if (onClick != null) {
            row.setOnClickListener(onClick);
        }
        content.addView(row);
    }

    private static String addressText(AddressDto address) {
        StringBuilder text = new StringBuilder();
        // The non-empty parts are joined with ", " in this order: city "A", a null street and
        // house "5" give "A, 5".
        for (String part : new String[]{address.city, address.street, address.house, address.apartment}) {
            if (part != null && !part.isEmpty()) {
                if (text.length() > 0) text.append(", ");
                text.append(part);
            }
        }
        // When every part is null or empty, the coordinates are shown instead, as "latitude,
        // longitude".
        return text.length() > 0 ? text.toString() : address.latitude + ", " + address.longitude;
    }
}
