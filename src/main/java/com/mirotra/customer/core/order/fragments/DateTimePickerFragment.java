/*
 * Lets the user pick a date and a time of day on one scrolling screen and reports the result to
 * the Listener returned by OrderHolderFragment.presenterOf. newInstance packs the title, subtitle
 * and optional default into the arguments. onCreateView seeds both pickers from those arguments or
 * from the listener. onDone reads the pickers back into one Date, passes it on and pops the back
 * stack. The picker fields are set in onCreateView and read only in onDone, so onDone relies on
 * the view having been built.
 */
package com.mirotra.customer.core.order.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yumasoft.ypos.sushismile.customer.R;

import java.util.Calendar;
import java.util.Date;

import rx.Single;

/**
 * Date and time picker for the order's delivery time; OK hands the chosen time to the listener
 * and closes the screen.
 */
public class DateTimePickerFragment extends Fragment {

    /**
     * Only getDeliveryTime has no default, so an implementer must supply at least that.
     */
    public interface Listener {
        Date getDeliveryTime();

        default void onDeliveryTimeSelected(Date date) {
        }

        /**
         * The default emits null, meaning no list of times is offered.
         */
        default Single getDeliveryTimes() {
            return Single.just(null);
        }
    }

    private DatePicker datePicker;
    private TimePicker timePicker;

    public static DateTimePickerFragment newInstance(String title, String subtitle, Date defaultDate) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        // Stored as epoch milliseconds only when present; onCreateView uses the missing key to
        // tell that no default was given.
        if (defaultDate != null) args.putLong("default_date", defaultDate.getTime());
        DateTimePickerFragment fragment = new DateTimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Listener listener = OrderHolderFragment.presenterOf(this);
        // The default is the passed date, else the order's current time, else now.
        Date date = args.containsKey("default_date") ? new Date(args.getLong("default_date")) : null;
        if (date == null && listener != null) date = listener.getDeliveryTime();
        // Starts at the current moment, so with no passed date and no listener time the pickers
        // show the current date and time.
        Calendar calendar = Calendar.getInstance();
        if (date != null) calendar.setTime(date);

        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(requireContext());
        title.setTextSize(20);
        title.setText(args.getString("title"));
        content.addView(title);
        TextView subtitle = new TextView(requireContext());
        subtitle.setText(args.getString("subtitle"));
        content.addView(subtitle);
        datePicker = new DatePicker(requireContext());
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        content.addView(datePicker);
        timePicker = new TimePicker(requireContext());
        // In 24-hour mode, HOUR_OF_DAY (0 to 23) maps straight onto setHour.
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        content.addView(timePicker);
        Button ok = new Button(requireContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> onDone());
        content.addView(ok);

        ScrollView scroll = new ScrollView(requireContext());
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(content);
        return scroll;
    }

    private void onDone() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        // The six-argument set leaves the milliseconds that getInstance took from the clock;
        // clearing them makes a pick of 18:30 give exactly 18:30:00.000.
        calendar.set(Calendar.MILLISECOND, 0);
        Listener listener = OrderHolderFragment.presenterOf(this);
        if (listener != null) listener.onDeliveryTimeSelected(calendar.getTime());
        getParentFragmentManager().popBackStack();
    }
}
