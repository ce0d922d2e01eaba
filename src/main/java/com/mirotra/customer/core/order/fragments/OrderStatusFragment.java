/*
 * Final screen of placing an order. It reads the holder's order from local storage and sends it as
 * a non-draft save if it is still open. It then shows the order id and status from the server's
 * answer, or the error message in the title. The History button asks the parent holder to open the
 * order history. setOrder fills the order label only while the view exists.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ErrorHandler;
import com.mirotra.customer.core.order.model.CurrentOrderModel;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.presenters.OrderHolderView;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.yumasoft.ypos.sushismile.customer.R;

import rx.Single;

/**
 * Shown when the order is placed: submits the order (not a draft) unless it was sent already,
 * and shows the server's answer, with a way to Order history.
 */
public class OrderStatusFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so showOrder writes to it only while the
     * view exists.
     */
    private TextView orderLabel;
    private OrderVo order;

    public static OrderStatusFragment newInstance() {
        return new OrderStatusFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout content = Panels.panel(this);
        TextView title = new TextView(requireContext());
        title.setTextSize(20);
        content.addView(title);
        // Also kept in a local, so the result callback below still writes to this view after
        // onDestroyView clears the field.
        TextView label = orderLabel = new TextView(requireContext());
        orderLabel.setId(R.id.order_status_order);
        content.addView(orderLabel);
        Button history = new Button(requireContext());
        history.setText(R.string.section_history);
        // The parent fragment must implement OrderHolderView, or this click throws a
        // ClassCastException.
        history.setOnClickListener(v -> ((OrderHolderView) getParentFragment()).openHistory());
        content.addView(history);
        CurrentOrderModel model = Application.getInstance().getCurrentOrder();
        // The order id comes from the holder's presenter, and the order is read from local storage
        // rather than fetched.
        OrderDto order = model.getLocalOrder(OrderHolderFragment.presenterOf(this).getOrderId());
        // An order paid online was sent before its payment page opened: it is shown, not sent again.
        boolean open = order.status == null || "OPEN".equals(order.status);
        (open ? model.updateOrder(order, false) : Single.just(order)).subscribe(placed -> {
            // Clears only the current order id, so the next order starts fresh while this one
            // stays stored locally.
            model.reset();
            title.setText(R.string.order_status_placed);
            // Two lines: the order id, then the status, both from the server's answer, or from the
            // stored order when it was not sent again.
            label.setText(label.getContext().getString(R.string.order_status_order_id, placed.orderId) + "\n"
                    + label.getContext().getString(R.string.order_p_status, placed.status));
        }, error -> title.setText(ErrorHandler.getErrorInfo((Throwable) error, this).getMessage()));
        return content;
    }

    /**
     * Before onCreateView or after onDestroyView the order is only kept, since showOrder skips
     * while orderLabel is null and onCreateView does not call it.
     */
    public void setOrder(OrderVo order) {
        this.order = order;
        showOrder();
    }

    private void showOrder() {
        if (orderLabel != null && order != null && order.orderId != null) {
            orderLabel.setText(getString(R.string.order_status_order_id, order.orderId));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference so showOrder stops writing to a destroyed view.
        orderLabel = null;
    }
}
