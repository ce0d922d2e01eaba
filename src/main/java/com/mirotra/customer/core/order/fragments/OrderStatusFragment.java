package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.order.vo.OrderVo;
import com.yumasoft.ypos.sushismile.customer.R;

/**
 * Shown after the order was placed: the order has been accepted, with its id once known.
 */
public class OrderStatusFragment extends Fragment {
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
        title.setText(R.string.order_status_placed);
        content.addView(title);
        orderLabel = new TextView(requireContext());
        orderLabel.setId(R.id.order_status_order);
        content.addView(orderLabel);
        showOrder();
        return content;
    }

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
        orderLabel = null;
    }
}
