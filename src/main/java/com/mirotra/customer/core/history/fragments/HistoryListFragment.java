/*
 * Loads the customer's past orders once the view exists and maps each DTO through OrderMapper. It
 * keeps two parallel lists: orders for click handling, and text labels in a plain ArrayAdapter. A
 * message view shows loading, empty or error text. Tapping a row starts HistoryOrderActivity with
 * the order id and store id, and the request is unsubscribed in onDestroyView.
 */
package com.mirotra.customer.core.history.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.history.network.HistoryApi;
import com.mirotra.customer.core.order.activities.HistoryOrderActivity;
import com.mirotra.customer.core.order.mappers.OrderMapper;
import com.mirotra.customer.core.order.network.dtos.HistoryDetailedOrderDto;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.yumasoft.ypos.sushismile.customer.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The order history section: the signed-in customer's past orders from the server. Tapping one
 * opens the order holder in history mode (orderViewType 0) in its own activity over the list.
 */
public class HistoryListFragment extends Fragment {
    /**
     * Kept in the same order and size as the adapter's labels, so a click position indexes it
     * directly.
     */
    private final List<HistoryOrderVo> orders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView messageView;
    private Subscription subscription;

    public static HistoryListFragment newInstance() {
        return new HistoryListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_list_f, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = view.findViewById(R.id.history_list_message);
        ListView listView = view.findViewById(R.id.history_list);
        // Starts empty; rows arrive in showOrders.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // Positions line up with orders because showOrders fills both lists in the same loop.
        listView.setOnItemClickListener((parent, item, position, id) -> openOrder(orders.get(position)));
        // Runs on every view creation, so a recreated view fetches the list again.
        load();
    }

    private void load() {
        messageView.setText(R.string.history_loading);
        messageView.setVisibility(View.VISIBLE);
        // Kept so that onDestroyView can cancel it, because both callbacks touch views.
        subscription = Application.getInstance().createApi(HistoryApi.class).getHistoryOrders()
                .subscribe(this::showOrders, this::showError);
    }

    private void showOrders(PosBaseResponse<List<HistoryDetailedOrderDto>> response) {
        OrderMapper mapper = Application.getInstance().getOrderMapper();
        // Replaces rather than appends, so a reload does not duplicate rows. A null result counts
        // as no orders.
        orders.clear();
        List<String> labels = new ArrayList<>();
        if (response.result != null) {
            for (HistoryDetailedOrderDto dto : response.result) {
                HistoryOrderVo order = mapper.toHistoryOrderVo(dto);
                orders.add(order);
                labels.add(label(order));
            }
        }
        adapter.clear();
        adapter.addAll(labels);
        // With no orders, the message stays visible showing the empty text; otherwise it is
        // hidden.
        if (orders.isEmpty()) {
            messageView.setText(R.string.history_empty);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    private void showError(Throwable error) {
        Logger.logError(error);
        // Prefers the throwable's own message and falls back to the string resource.
        messageView.setText(error.getMessage() != null ? error.getMessage() : getString(R.string.history_list_load_error));
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a multi-line label: the order number, then the store name, date-time and total, each
     * on its own line only when present. A total of 12.50 shows as 12.5, and 100.00 as 100.
     */
    private String label(HistoryOrderVo order) {
        StringBuilder text = new StringBuilder(getString(R.string.history_order_number, order.orderId));
        if (order.store != null && order.store.name != null) {
            text.append("\n").append(order.store.name);
        }
        if (order.deliveryTime != null) {
            // A medium date with a short time, in the device's locale.
            text.append("\n").append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(order.deliveryTime));
        }
        if (order.totalPrice != null) {
            text.append("\n").append(getString(R.string.history_total)).append(": ")
                    .append(order.totalPrice.stripTrailingZeros().toPlainString());
        }
        return text.toString();
    }

    private void openOrder(HistoryOrderVo order) {
        // An order without a store sends a null store id extra.
        String storeId = order.store != null ? order.store.id : null;
        startActivity(new Intent(requireContext(), HistoryOrderActivity.class)
                .putExtra(HistoryOrderActivity.EXTRA_ORDER_ID, order.orderId).putExtra(HistoryOrderActivity.EXTRA_STORE_ID, storeId));
    }

    @Override
    public void onDestroyView() {
        // Stops the load callbacks from reaching views that are being destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
