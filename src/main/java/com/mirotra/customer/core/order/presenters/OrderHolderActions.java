package com.mirotra.customer.core.order.presenters;

import android.widget.ImageView;

import com.mirotra.customer.core.order.presenters.OrderHistoryView;

/**
 * What the screens inside the order holder call on their holder.
 */
public interface OrderHolderActions {

    OrderHistoryView getPresenter();

    void setToolbarAction(ImageView button);

    void clearToolbarView();

    void setToolbarTitleRes(int titleRes);
}
