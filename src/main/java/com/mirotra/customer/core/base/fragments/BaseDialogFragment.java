/*
 * Base for dialog screens: subclasses name themselves through getScreenName, and showError shows a
 * long toast with the message, or the error_unknown string when the message is null.
 */
package com.mirotra.customer.core.base.fragments;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.yumasoft.ypos.sushismile.customer.R;

/**
 * Base of the app's dialog screens.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract String getScreenName();

    public void showError(String message) {
        Context context = getContext();
        // Without an attached context there is nothing to build the toast from, so the error is
        // dropped without being shown.
        if (context == null) {
            return;
        }
        Toast.makeText(context, message != null ? message : context.getString(R.string.error_unknown),
                Toast.LENGTH_LONG).show();
    }
}
