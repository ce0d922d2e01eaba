/*
 * Shows a note in an EditText on a panel from Panels. When the editable argument is set, it adds a
 * Save button that passes the current text to the presenter and then pops the back stack. All
 * input comes from the arguments set in newInstance, and nothing is kept in fields.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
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

/**
 * A note text. When editable, Save hands the text to the presenter (for the item with
 * orderItemId, or the order when it is null) and closes the screen; otherwise it only shows it.
 */
public class EditTextFragment extends Fragment {

    public static EditTextFragment newInstance(String text, boolean editable, String orderItemId) {
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putBoolean("editable", editable);
        args.putString("order_item_id", orderItemId);
        EditTextFragment fragment = new EditTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        boolean editable = args.getBoolean("editable");
        LinearLayout content = Panels.panel(this);
        EditText input = new EditText(requireContext());
        // With an id, the EditText saves and restores its typed text when the view is recreated,
        // so an edit in progress survives a configuration change.
        input.setId(R.id.edit_text_input);
        input.setText(args.getString("text"));
        input.setHint(R.string.edit_text_hint);
        // Read-only mode disables the field instead of hiding it, and no Save button is added
        // below it.
        input.setEnabled(editable);
        content.addView(input);
        if (editable) {
            Button save = new Button(requireContext());
            save.setId(R.id.edit_text_save);
            save.setText(R.string.edit_text_save);
            save.setOnClickListener(v -> {
                OrderHistoryView presenter = OrderHolderFragment.presenterOf(this);
                if (presenter != null) {
                    // The text is read at tap time, so it includes everything typed since the
                    // screen opened.
                    presenter.onNotesEditionDone(input.getText().toString(), args.getString("order_item_id"));
                }
                getParentFragmentManager().popBackStack();
            });
            content.addView(save);
        }
        return content;
    }
}
