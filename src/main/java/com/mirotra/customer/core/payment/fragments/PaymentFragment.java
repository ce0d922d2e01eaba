/*
 * Defines the Listener callbacks through which payment views report back to the order, plus a
 * fragment that shows the instrument list. Every Listener method except
 * onPaymentInstrumentSelected has a default. getPaymentInstruments fails with
 * NotSupportedException, isOnlinePaymentDisabled returns true, getDiscountStream returns null, and
 * the others do nothing. An implementer therefore overrides only what it supports. The fragment's
 * view is a vertical LinearLayout that PaymentInstrumentBottomSheet.fillInstruments fills, using
 * the listener from OrderHolderFragment.presenterOf.
 */
package com.mirotra.customer.core.payment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
import com.mirotra.customer.core.payment.models.PaymentInstrument;

import rx.Single;

/**
 * The payment instruments of the order's store; a tap selects one for the order.
 */
public class PaymentFragment extends Fragment {

    public interface Listener {
        void onPaymentInstrumentSelected(PaymentInstrument instrument, boolean persistent);

        default Single getDiscountStream() {
            return null;
        }

        default void onInstrumentSaved(PaymentInstrument instrument, boolean success) {
        }

        default void onPaymentFailed(PaymentInstrument instrument, boolean backToPayment) {
        }

        default void onPaymentInstrumentLongClicked(PaymentInstrument instrument, boolean closeActivity) {
        }

        default void removePaymentInstrument(PaymentInstrument instrument, boolean closeActivity) {
        }

        default Single getPaymentInstruments() {
            // fillInstruments logs this error and shows the single no-instruments row.
            return Single.error(new NotSupportedException());
        }

        default Boolean isOnlinePaymentDisabled() {
            return Boolean.TRUE;
        }

        default void onPaymentInfoClicked() {
        }
    }

    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // onSelected is null, so unlike the bottom sheet this fragment stays on screen after a
        // pick.
        PaymentInstrumentBottomSheet.fillInstruments(this, list, OrderHolderFragment.presenterOf(this), null);
        return list;
    }
}
