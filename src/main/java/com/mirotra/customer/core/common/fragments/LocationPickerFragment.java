/*
 * Collects latitude and longitude in two fields and returns the picked point to the calling
 * activity. Its static helpers are shared with AlternativeLocationPickerFragment: startLocation
 * chooses the prefill, parse checks the text, and deliver checks the delivery zones, stores the
 * point as the provider's last location and finishes the activity with RESULT_OK. Both fragments
 * read their inputs from the hosting activity's intent, so they rely on the extras that activity
 * was started with.
 */
package com.mirotra.customer.core.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.AppConstants;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.ProgressHelper;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.models.ProfileAddress;
import com.mirotra.customer.core.profile.network.dtos.ProfileAddressDto;
import com.mirotra.customer.core.store.misc.AddNewAddressParams;
import com.mirotra.customer.core.store.network.dtos.DeliveryZoneDto;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.Locale;
import java.util.UUID;

/**
 * Picks a location by its coordinates, starting from the caller's default location
 * (EXTRA_DEFAULT_LOCATION) or the last known one. A point outside the caller's delivery zones
 * (ARG_ADD_NEW_ADDRESS_PARAMS) is refused with a message; a picked address gets a new id.
 */
public class LocationPickerFragment extends BaseFragment {
    private EditText latitudeInput;
    private EditText longitudeInput;

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.common_f_location_picker);
        LocationPickerFragment fragment = new LocationPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "LocationPickerFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        latitudeInput = view.findViewById(R.id.location_latitude);
        longitudeInput = view.findViewById(R.id.location_longitude);
        PosLocation start = startLocation(requireActivity());
        // The fields are filled only on first creation, so a restored state keeps the user's
        // edits. Locale.US gives six decimals with a dot, such as 55.751244.
        if (start != null && savedInstanceState == null) {
            latitudeInput.setText(String.format(Locale.US, "%.6f", start.latitude));
            longitudeInput.setText(String.format(Locale.US, "%.6f", start.longitude));
        }
        view.findViewById(R.id.location_done).setOnClickListener(v -> onDoneClicked());
    }

    /**
     * Errors for both fields are shown on the latitude field, because parse returns only null and
     * does not say which value failed.
     */
    private void onDoneClicked() {
        PosLocation location = parse(latitudeInput.getText().toString(), longitudeInput.getText().toString());
        if (location == null) {
            latitudeInput.setError(getString(R.string.location_invalid));
            return;
        }
        deliver(requireActivity(), location);
    }

    /**
     * A PosLocation default in the caller's intent wins over the provider. A missing extra, or an
     * extra of another type, falls through to the provider, which may return null; then the fields
     * stay empty.
     */
    static PosLocation startLocation(Activity activity) {
        Object fromCaller = activity.getIntent().getSerializableExtra(AppConstants.EXTRA_DEFAULT_LOCATION);
        if (fromCaller instanceof PosLocation) {
            return (PosLocation) fromCaller;
        }
        return Application.getAppComponent().getLocationProvider().getLastLocation();
    }

    /**
     * Trims each value and turns a decimal comma into a dot before parsing, so " 55,75 " becomes
     * 55.75. Returns null for text Double.parseDouble rejects, or for values outside latitude
     * -90..90 or longitude -180..180; the bounds themselves are accepted.
     */
    static PosLocation parse(String latitude, String longitude) {
        try {
            double lat = Double.parseDouble(latitude.trim().replace(',', '.'));
            double lng = Double.parseDouble(longitude.trim().replace(',', '.'));
            if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
                return null;
            }
            return new PosLocation(lat, lng);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static void deliver(Activity activity, PosLocation location) {
        // The zone check runs only when the intent carries params with zones. Without them, any
        // valid point is accepted.
        AddNewAddressParams params = (AddNewAddressParams) activity.getIntent().getSerializableExtra(AppConstants.ARG_ADD_NEW_ADDRESS_PARAMS);
        // A point in no zone shows a message and keeps the activity open, so nothing is stored or
        // returned.
        if (params != null && params.deliveryZones != null && DeliveryZoneDto.findZone(location, params.deliveryZones) == null) {
            ProgressHelper.showMessage(R.string.address_not_in_delivery_zone_title);
            return;
        }
        ProfileAddressDto address = new ProfileAddressDto();
        // Each delivered address gets a fresh random UUID, so picking the same point twice gives
        // two different ids.
        address.id = UUID.randomUUID().toString();
        address.latitude = location.latitude;
        address.longitude = location.longitude;
        // The point is stored before the activity finishes, so the next picker opens at it and the
        // current-location button in AlternativeLocationPickerFragment returns it.
        Application.getAppComponent().getLocationProvider().setLastLocation(location);
        Intent result = new Intent();
        // The result carries both the raw location and an address built from it under separate
        // extras.
        result.putExtra(AppConstants.EXTRA_CHOSEN_LOCATION, location);
        result.putExtra(AppConstants.EXTRA_PROFILE_ADDRESS, new ProfileAddress(address));
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
