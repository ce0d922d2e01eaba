/*
 * Immutable bundle of what is needed to create an order holder's presenter: the view, the order
 * and store ids, the history and repeat-order flags, and vdId. Every field is final and set once
 * in the constructor, which checks nothing, so nulls and any flag combination pass through
 * unchanged to the getters.
 */
package com.mirotra.customer.core.order.presenters;

/**
 * What the order component needs to create the presenter of an order holder.
 */
public class OrderPresenterArgs {
    private final OrderHolderView view;
    private final String orderId;
    private final String storeId;
    private final boolean historyMode;
    private final boolean repeatOrder;
    private final String vdId;

    public OrderPresenterArgs(OrderHolderView view, String orderId, String storeId, boolean historyMode, boolean repeatOrder, String vdId) {
        this.view = view;
        this.orderId = orderId;
        this.storeId = storeId;
        this.historyMode = historyMode;
        this.repeatOrder = repeatOrder;
        this.vdId = vdId;
    }

    public OrderHolderView getView() {
        return view;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStoreId() {
        return storeId;
    }

    public boolean isHistoryMode() {
        return historyMode;
    }

    public boolean isRepeatOrder() {
        return repeatOrder;
    }

    public String getVdId() {
        return vdId;
    }
}
