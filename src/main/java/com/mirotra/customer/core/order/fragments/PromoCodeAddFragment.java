/*
 * Single-line promo code entry. Apply trims the text and ignores it when empty. Otherwise it
 * closes the screen and passes the code to the holder's presenter through
 * FilterListener.onPromoCodeEntered. FilterListener's methods all default to doing nothing.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yumasoft.ypos.sushismile.customer.R;

/**
 * Promo code entry: the entered code goes to the presenter and the screen closes.
 */
public class PromoCodeAddFragment extends Fragment {

    /**
     * Its one method has no default, so every implementer must handle the entered code.
     */
    public interface Listener {
        void onPromoCodeEntered(String promoCode);
    }

    public interface FilterListener {
        default void onFilterChanged(FilterListener listener) {
        }

        default void showPromotionError(String code) {
        }

        default void requestPromoCode(Listener listener) {
        }

        default void onPromoCodeEntered(String promoCode) {
        }

        default void onPromoCodeClicked() {
        }
    }

    public static PromoCodeAddFragment newInstance() {
        return new PromoCodeAddFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout content = Panels.panel(this);
        EditText codeInput = new EditText(requireContext());
        codeInput.setId(R.id.promo_code_input);
        codeInput.setHint(R.string.promo_code_add_hint);
        codeInput.setSingleLine(true);
        content.addView(codeInput);
        Button apply = new Button(requireContext());
        apply.setId(R.id.promo_code_apply);
        apply.setText(R.string.promo_code_add_apply);
        apply.setOnClickListener(v -> {
            String code = codeInput.getText().toString().trim();
            // A blank or spaces-only entry does nothing, and the screen stays open.
            if (TextUtils.isEmpty(code)) return;
            // Looked up before the back stack is popped, while this fragment is still under its
            // holder.
            FilterListener listener = OrderHolderFragment.presenterOf(this);
            getParentFragmentManager().popBackStack();
            // Delivered after the pop is requested; without a presenter the code is dropped.
            if (listener != null) listener.onPromoCodeEntered(code);
        });
        content.addView(apply);
        return content;
    }
}
