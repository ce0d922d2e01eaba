/*
 * Creates alert dialogs for a plain message, a privacy policy, a list of options and a closed
 * store, and returns each one unshown. Only the privacy policy and options dialogs run caller
 * code: the accept listener on OK, or the chosen option's action.
 */
package com.mirotra.customer.core.common.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.common.misc.ChooserOption;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.List;

/**
 * Builds the app's alert dialogs; callers show them.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    /**
     * A null message falls back to the generic unknown-error text, so the dialog is never blank.
     */
    public static Dialog createMessageDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message != null ? message : context.getString(R.string.error_unknown))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static Dialog createPrivacyPolicyDialog(Context context, String title, String message,
                                                   DialogInterface.OnClickListener onAccept) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onAccept)
                .create();
    }

    /**
     * Titles are copied in list order, so the index the dialog reports on a tap is that option's
     * index in the same list.
     */
    public static Dialog createOptionsDialog(List<ChooserOption> options, Context context) {
        CharSequence[] titles = new CharSequence[options.size()];
        for (int i = 0; i < options.size(); i++) {
            titles[i] = options.get(i).getTitle();
        }
        return new AlertDialog.Builder(context)
                .setItems(titles, (dialog, which) -> {
                    // An option without an action is still listed, but a tap on it runs nothing.
                    if (options.get(which).getAction() != null) {
                        options.get(which).getAction().call(dialog);
                    }
                })
                .create();
    }

    /**
     * The fragment is used only for its context, and requireContext throws if the fragment is not
     * attached.
     */
    public static Dialog createStoreClosedDialog(Fragment fragment, String title, String details) {
        return new AlertDialog.Builder(fragment.requireContext())
                .setTitle(title)
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
