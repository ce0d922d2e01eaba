/*
 * Shows a 24-hour time picker in a bottom sheet and, on OK, moves the given date to the chosen
 * hour and minute. newInstance stores the date (the current moment when null), the order id and
 * the callBack flag as arguments. onCreateView builds a Calendar from them. The OK handler edits
 * that Calendar, reports it only when the flag is set and a presenter exists, and then dismisses
 * the sheet.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mirotra.customer.core.order.presenters.OrderHistoryView;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Sheet to change the time of the order's day. With callBack the chosen time goes to the
 * presenter as the new delivery time.
 */
public class EditOrderTimeBottomSheet extends BottomSheetDialogFragment {

    public static EditOrderTimeBottomSheet newInstance(Date date, String orderId, boolean callBack) {
        Bundle args = new Bundle();
        // For a null date the time is taken when newInstance runs, not when the sheet is shown.
        args.putLong("date", (date != null ? date : new Date()).getTime());
        args.putString("order_id", orderId);
        args.putBoolean("call_back", callBack);
        EditOrderTimeBottomSheet sheet = new EditOrderTimeBottomSheet();
        sheet.setArguments(args);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(args.getLong("date"));
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        TimePicker timePicker = new TimePicker(requireContext());
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        content.addView(timePicker);
        Button ok = new Button(requireContext());
        ok.setText(android.R.string.ok);
        // Only the hour and minute change and the day stays that of the passed date: a date at
        // 09:30 with 14:05 picked becomes the same day at 14:05:00.000.
        ok.setOnClickListener(v -> {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            OrderHistoryView presenter = OrderHolderFragment.presenterOf(this);
            // Without call_back the sheet only closes, and the chosen time is not passed on.
            if (args.getBoolean("call_back") && presenter != null) {
                presenter.onDeliveryTimeSelected(calendar.getTime());
            }
            dismissAllowingStateLoss();
        });
        content.addView(ok);
        return content;
    }
}
