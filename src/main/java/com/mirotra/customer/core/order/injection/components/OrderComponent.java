/*
 * Builds the presenter for an order holder fragment from OrderPresenterArgs and sets it on the
 * fragment. Callers go through factory().create(application), then presenterArgs(...) and build(),
 * and finally inject(fragment). build throws if presenterArgs was never set.
 */
package com.mirotra.customer.core.order.injection.components;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
import com.mirotra.customer.core.order.fragments.OrderHolderFragmentMembersInjector;
import com.mirotra.customer.core.order.presenters.HistoryOrderPresenter;
import com.mirotra.customer.core.order.presenters.OrderActivityPresenter;
import com.mirotra.customer.core.order.presenters.OrderHistoryView;
import com.mirotra.customer.core.order.presenters.OrderPresenterArgs;

/**
 * Creates the presenter of an order holder: the read-only HistoryOrderPresenter in history mode,
 * otherwise the live OrderActivityPresenter with the holder as its view.
 */
public final class OrderComponent {
    private final Application application;
    private final OrderPresenterArgs args;

    private OrderComponent(Application application, OrderPresenterArgs args) {
        this.application = application;
        this.args = args;
    }

    public static Factory factory() {
        return new Factory();
    }

    /**
     * Creates a new presenter on every call, so each inject gives the fragment a fresh one.
     */
    public OrderHistoryView presenter() {
        if (args.isHistoryMode()) {
            return new HistoryOrderPresenter(args.getView(), args.getOrderId());
        }
        // Passes the args' view, order id, store id and vd id; the fourth argument is always false
        // here.
        return new OrderActivityPresenter(args.getView(), args.getOrderId(), args.getStoreId(), false, args.getVdId());
    }

    public void inject(OrderHolderFragment fragment) {
        OrderHolderFragmentMembersInjector.setPresenter(fragment, presenter());
    }

    public static final class Factory {
        public Builder create(Application application) {
            return new Builder(application);
        }
    }

    /**
     * The application is fixed when the builder is created; the args may be set or replaced until
     * build.
     */
    public static final class Builder {
        private final Application application;
        private OrderPresenterArgs args;

        Builder(Application application) {
            this.application = application;
        }

        public Builder presenterArgs(OrderPresenterArgs args) {
            this.args = args;
            return this;
        }

        public OrderComponent build() {
            // Required because presenter() reads every value it passes from the args.
            if (args == null) {
                throw new IllegalStateException("presenterArgs must be set");
            }
            return new OrderComponent(application, args);
        }
    }
}
