/*
 * A text view that keeps one picked Country and shows its flag and dial code. A tap builds a
 * fast-scrolling list of all countries inside a dialog, and choosing an entry updates the pick and
 * text, then notifies the listener with the calling code info.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.mirotra.customer.core.common.adapters.CountryCodeAdapter;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.CallingCodeInfo;
import com.mirotra.customer.core.common.misc.Country;

/**
 * Shows the picked country as "flag +code"; a tap opens the country list.
 */
public class CountryCodePicker extends AppCompatTextView {

    public interface OnCodePickedListener {
        void onCodePicked(CallingCodeInfo callingCodeInfo);
    }

    /**
     * Assigned in every constructor through setCodeByCca2, which reads its fields at once, so it
     * is set once construction finishes.
     */
    private Country picked;
    private OnCodePickedListener listener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Until a code is set, the app's default region is picked.
        setCodeByCca2(Application.getInstance() != null ? Application.getInstance().getConfig().getDefaultRegion() : "RU");
        // The click listener is set after the default pick, so the list can open only when a
        // country is already shown.
        setOnClickListener(v -> showCountryList());
    }

    /**
     * Replaces the pick and its label, e.g. flag, space, plus sign, then the dial code. It does
     * not notify the listener; only a pick made in the dialog does.
     */
    public void setCodeByCca2(String cca2) {
        picked = Country.forRegion(cca2);
        setText(picked.flag + " +" + picked.dialCode);
    }

    public CallingCodeInfo getPickedCallingCode() {
        return picked == null ? null : picked.toCallingCodeInfo();
    }

    public void setOnCodePickedListener(OnCodePickedListener listener) {
        this.listener = listener;
    }

    private void showCountryList() {
        CountryCodeAdapter adapter = new CountryCodeAdapter(getContext());
        adapter.addCountries(Country.all());
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setFastScrollEnabled(true);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(list).create();
        // The listener is attached after the dialog exists so that it can dismiss it. A null item
        // still closes the dialog without changing the pick.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Country country = adapter.getItem(position);
            if (country != null) {
                setCodeByCca2(country.region);
                if (listener != null) {
                    // Reads picked after setCodeByCca2, so the listener gets the country just
                    // chosen.
                    listener.onCodePicked(picked.toCallingCodeInfo());
                }
            }
            dialog.dismiss();
        });
        dialog.show();
    }
}
