/*
 * Inflates the profile layout, binds each view to a LiveData of ProfileViewModel and sends edits
 * back through view model calls. Observers are tied to the view lifecycle, so they stop with the
 * view and are added again for the next one. Name and email are saved only when their save buttons
 * are pressed. The birth date goes through a date picker, and the delete button asks the view
 * model to delete the card binding. Bindings are refreshed each time the view is created.
 */
package com.mirotra.customer.core.profile.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.mirotra.customer.core.profile.ViewModel.ProfileViewModel;
import com.mirotra.customer.core.profile.models.ProfileWithPoints;
import com.mirotra.customer.core.profile.network.dtos.ProfileAddressDto;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The profile screen: names, email, birth date, points, saved addresses and cards.
 */
public class ProfileFragment extends Fragment {

    private ProfileViewModel viewModel;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_f, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so the same view model survives configuration changes and view
        // recreation.
        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);

        TextView points = view.findViewById(R.id.profile_points);
        EditText firstName = view.findViewById(R.id.profile_first_name);
        EditText lastName = view.findViewById(R.id.profile_last_name);
        EditText email = view.findViewById(R.id.profile_email);
        TextView birthDate = view.findViewById(R.id.profile_birth_date);
        TextView addresses = view.findViewById(R.id.profile_addresses);
        TextView cards = view.findViewById(R.id.profile_cards);
        TextView card = view.findViewById(R.id.profile_card_status);

        // The loyalty value is the format argument of the points string.
        viewModel.getLoyaltyData().observe(getViewLifecycleOwner(),
                value -> points.setText(getString(R.string.profile_points, value)));
        viewModel.getFirstNameData().observe(getViewLifecycleOwner(), value -> showText(firstName, value));
        viewModel.getLastNameData().observe(getViewLifecycleOwner(), value -> showText(lastName, value));
        viewModel.getEmailData().observe(getViewLifecycleOwner(), value -> showText(email, value));
        viewModel.getBirthDateData().observe(getViewLifecycleOwner(), value -> showText(birthDate, value));
        // Addresses are shown one per line, formatted by formatAddresses.
        viewModel.getAddresses().observe(getViewLifecycleOwner(), value -> addresses.setText(formatAddresses((List) value)));
        // Each masked card number goes on its own line.
        viewModel.getMaskedPansData().observe(getViewLifecycleOwner(),
                value -> cards.setText(TextUtils.join("\n", (List) value)));
        // Any value other than TRUE, null included, shows the no-card text.
        viewModel.getHasCardData().observe(getViewLifecycleOwner(),
                value -> card.setText(Boolean.TRUE.equals(value) ? R.string.profile_has_card : R.string.profile_no_card));

        // The fields are read at click time, so what the user typed is sent, not the last observed
        // value.
        view.findViewById(R.id.profile_save_name).setOnClickListener(v ->
                viewModel.updateName(firstName.getText().toString(), lastName.getText().toString()));
        view.findViewById(R.id.profile_save_email).setOnClickListener(v ->
                viewModel.updateEmail(email.getText().toString()));
        view.findViewById(R.id.profile_edit_birth_date).setOnClickListener(v -> pickBirthDate());
        view.findViewById(R.id.profile_delete_card).setOnClickListener(v -> viewModel.deleteBinding());

        // Runs on every view creation, so coming back to the screen reloads the card list.
        viewModel.refreshBindings();
    }

    private void pickBirthDate() {
        Calendar calendar = Calendar.getInstance();
        // The picker starts at the saved birth date when one is known, otherwise at today.
        ProfileWithPoints profile = (ProfileWithPoints) viewModel.getProfileData().getValue();
        if (profile != null && profile.getProfile().birthDate != null) {
            calendar.setTime(profile.getProfile().birthDate);
        }
        new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // clear zeroes the time fields, so the date is midnight in the default time zone with
            // no hours or milliseconds left over from now.
            picked.clear();
            // Both the picker and Calendar count months from zero, so month passes through
            // unchanged; March arrives as 2.
            picked.set(year, month, day);
            Date date = picked.getTime();
            // The view model gets both the Date and its display text from
            // ProfileWithPoints.formatBirthDate.
            viewModel.updateBirthDate(date, ProfileWithPoints.formatBirthDate(date));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    // Leaves the field alone when it already shows the value, so the cursor stays put.
    private static void showText(TextView view, Object value) {
        // Null shows as an empty field.
        String text = value == null ? "" : value.toString();
        if (!text.contentEquals(view.getText())) {
            view.setText(text);
        }
    }

    private static String formatAddresses(List<ProfileAddressDto> addresses) {
        List<String> lines = new ArrayList<>();
        for (ProfileAddressDto address : addresses) {
            List<String> parts = new ArrayList<>();
            // Empty and null parts are skipped, so no stray commas appear. Example: name Home,
            // street Main, empty house and apartment, city Town gives "Home, Main, Town".
            for (String part : new String[]{address.name, address.street, address.house, address.apartment, address.city}) {
                if (!TextUtils.isEmpty(part)) {
                    parts.add(part);
                }
            }
            // An address whose parts are all empty still adds an empty line.
            lines.add(TextUtils.join(", ", parts));
        }
        return TextUtils.join("\n", lines);
    }
}
