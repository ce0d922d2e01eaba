/*
 * Lets the user type an amount, prefilled from the amount passed to newInstance. On OK the text is
 * parsed as a BigDecimal and passed to the holder's presenter through onTipChanged, and the screen
 * closes. Text that does not parse keeps the screen open with an error on the field.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.order.presenters.OrderHistoryView;
import com.yumasoft.ypos.sushismile.customer.R;

import java.math.BigDecimal;

/**
 * Tip amount entry, starting at the given amount; OK hands the amount to the presenter.
 */
public class PaymentAmountFragment extends Fragment {

    public static PaymentAmountFragment newInstance(BigDecimal amount) {
        Bundle args = new Bundle();
        // Stored as a plain string so the field shows 10 rather than 1E+1; a null amount leaves
        // the field empty.
        args.putString("amount", amount != null ? amount.toPlainString() : null);
        PaymentAmountFragment fragment = new PaymentAmountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout content = Panels.panel(this);
        EditText input = new EditText(requireContext());
        // Digits with a decimal point; no sign can be typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(requireArguments().getString("amount"));
        input.setHint(R.string.payment_amount_hint);
        content.addView(input);
        Button ok = new Button(requireContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            BigDecimal amount;
            try {
                // Trimmed first; an empty field or text such as "1.2.3" throws
                // NumberFormatException and shows the error.
                amount = new BigDecimal(input.getText().toString().trim());
            } catch (NumberFormatException e) {
                input.setError(getString(R.string.payment_amount_invalid));
                return;
            }
            OrderHistoryView presenter = OrderHolderFragment.presenterOf(this);
            // Without a presenter the amount is dropped, but the screen still closes.
            if (presenter != null) presenter.onTipChanged(amount);
            getParentFragmentManager().popBackStack();
        });
        content.addView(ok);
        return content;
    }
}
