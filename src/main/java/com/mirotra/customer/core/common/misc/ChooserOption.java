package com.mirotra.customer.core.common.misc;

import android.content.DialogInterface;

import rx.functions.Action1;

/**
 * One entry of an options dialog; the action gets the dialog.
 */
public class ChooserOption {
    public final String title;
    private final Action1<DialogInterface> action;

    public ChooserOption(String title, Action1<DialogInterface> action) {
        this.title = title;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public Action1<DialogInterface> getAction() {
        return action;
    }
}
