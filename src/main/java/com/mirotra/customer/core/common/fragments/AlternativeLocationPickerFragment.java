/*
 * Lets the user type one coordinates text, or take the last known location with a single tap. The
 * field is prefilled from LocationPickerFragment.startLocation. Both buttons end in
 * LocationPickerFragment.deliver, which checks the caller's delivery zones and finishes the
 * activity with the result. Parsing and range checks come from LocationPickerFragment.parse.
 */
package com.mirotra.customer.core.common.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.Locale;

/**
 * Picks a location as one "latitude, longitude" text, or takes the current location as it is.
 */
public class AlternativeLocationPickerFragment extends BaseFragment {
    private EditText coordinatesInput;

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.common_f_location_picker_alt);
        AlternativeLocationPickerFragment fragment = new AlternativeLocationPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "AlternativeLocationPickerFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coordinatesInput = view.findViewById(R.id.location_coordinates);
        PosLocation start = LocationPickerFragment.startLocation(requireActivity());
        // The field is prefilled only on first creation, so after a restore it keeps what the user
        // typed. Locale.US keeps the decimal point a dot, so 55.751244 and 37.618423 show as
        // "55.751244; 37.618423", which the Done split turns back into two parts.
        if (start != null && savedInstanceState == null) {
            coordinatesInput.setText(String.format(Locale.US, "%.6f; %.6f", start.latitude, start.longitude));
        }
        view.findViewById(R.id.location_current).setOnClickListener(v -> onCurrentClicked());
        view.findViewById(R.id.location_done).setOnClickListener(v -> onDoneClicked());
    }

    /**
     * The last location is sent as it is and the text field is skipped. When no location is known,
     * the error appears on the field and nothing is delivered.
     */
    private void onCurrentClicked() {
        PosLocation current = Application.getAppComponent().getLocationProvider().getLastLocation();
        if (current == null) {
            coordinatesInput.setError(getString(R.string.location_unknown));
            return;
        }
        LocationPickerFragment.deliver(requireActivity(), current);
    }

    private void onDoneClicked() {
        // The text splits on runs of semicolons or whitespace, or on a comma followed by
        // whitespace. So "55.7, 37.6", "55.7 37.6" and "55,7; 37,6" each give two parts, and parse
        // turns the decimal commas into dots. "55.7,37.6" stays one part, and text with leading
        // whitespace gives an empty first part; both are refused.
        String[] parts = coordinatesInput.getText().toString().split("[;\\s]+|,\\s+");
        // Any count other than two parts counts as invalid, and parse is never called.
        PosLocation location = parts.length == 2 ? LocationPickerFragment.parse(parts[0], parts[1]) : null;
        if (location == null) {
            coordinatesInput.setError(getString(R.string.location_invalid));
            return;
        }
        LocationPickerFragment.deliver(requireActivity(), location);
    }
}
