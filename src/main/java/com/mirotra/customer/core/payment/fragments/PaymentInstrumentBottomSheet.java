/*
 * Builds the payment instrument list as plain TextView rows in a LinearLayout; this sheet and
 * PaymentFragment share it through fillInstruments. fillInstruments subscribes to the listener's
 * getPaymentInstruments Single. Each instrument gets a row showing its toString, a click that
 * selects it as persistent and then runs onSelected, and a long press passed to the listener. A
 * missing listener, a null or empty result, or an error each produce a single no-instruments row.
 * The sheet passes dismissAllowingStateLoss as onSelected, so it closes after a pick.
 */
package com.mirotra.customer.core.payment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mirotra.customer.core.common.helpers.Logger;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.List;

/**
 * Sheet listing the store's payment instruments; picking one selects it for the order and closes
 * the sheet; a long press offers its removal.
 */
public class PaymentInstrumentBottomSheet extends BottomSheetDialogFragment {

    public static PaymentInstrumentBottomSheet newInstance() {
        return new PaymentInstrumentBottomSheet();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        list.setPadding(padding, padding, padding, padding);
        // dismissAllowingStateLoss still closes the sheet when the click comes after the host
        // saved its state, where plain dismiss would throw.
        fillInstruments(this, list, OrderHolderFragment.presenterOf(this), this::dismissAllowingStateLoss);
        return list;
    }

    static void fillInstruments(Fragment fragment, LinearLayout list, PaymentFragment.Listener listener, Runnable onSelected) {
        // Without a listener nothing can be loaded, so the empty row is shown at once.
        if (listener == null) {
            addRow(list, fragment.getString(R.string.payment_no_instruments), null);
            return;
        }
        listener.getPaymentInstruments().subscribe(result -> {
            // The result can arrive after the fragment has been detached, when getString would
            // throw, so nothing is added then.
            if (!fragment.isAdded()) return;
            // The Single is raw, so the result is cast here. Each item is then cast to
            // PaymentInstrument, and any other type fails that cast.
            List<?> instruments = (List<?>) result;
            if (instruments == null || instruments.isEmpty()) {
                addRow(list, fragment.getString(R.string.payment_no_instruments), null);
                return;
            }
            for (Object item : instruments) {
                PaymentInstrument instrument = (PaymentInstrument) item;
                addRow(list, String.valueOf(instrument), v -> {
                    listener.onPaymentInstrumentSelected(instrument, true);
                    if (onSelected != null) onSelected.run();
                });
                // The row just added is the last child because addRow appends, so the long-press
                // listener lands on that instrument's row.
                list.getChildAt(list.getChildCount() - 1).setOnLongClickListener(v -> {
                    listener.onPaymentInstrumentLongClicked(instrument, true);
                    // Returning true consumes the long press, so no click fires when the finger
                    // lifts.
                    return true;
                });
            }
        }, error -> {
            Logger.logError((Throwable) error);
            if (fragment.isAdded()) {
                addRow(list, fragment.getString(R.string.payment_no_instruments), null);
            }
        });
    }

    /**
     * A null click leaves the row inert; the no-instruments row is made this way.
     */
    private static void addRow(LinearLayout list, String text, View.OnClickListener click) {
        TextView row = new TextView(list.getContext());
        row.setText(text);
        row.setTextSize(18);
        int padding = list.getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        row.setPadding(0, padding, 0, padding);
        if (click != null) row.setOnClickListener(click);
        list.addView(row);
    }
}
