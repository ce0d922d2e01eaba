/*
 * Holds a row's title, type, tap action and optional icon. The selected and enabled flags are
 * public and mutable, while the title, type and action are fixed at construction.
 */
package com.mirotra.customer.core.common.misc;

import android.content.DialogInterface;

import rx.functions.Action1;

/**
 * One row of a chooser sheet. selected and enabled start true: a tap on a selected row closes the
 * chooser.
 */
public class ChooserItem {
    public enum Type {
        DEFAULT,
        ADDRESS,
        ADD_ADDRESS
    }

    public final String title;
    public final Type type;
    public boolean selected = true;
    public boolean enabled = true;
    private final Action1<DialogInterface> action;
    /**
     * A drawable resource id, 0 until setIcon is called.
     */
    private int icon;

    public ChooserItem(String title, Action1<DialogInterface> action) {
        // Rows built without a type are DEFAULT.
        this(title, action, Type.DEFAULT);
    }

    public ChooserItem(String title, Action1<DialogInterface> action, Type type) {
        this.title = title;
        this.action = action;
        this.type = type;
    }

    public Action1<DialogInterface> getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int drawableRes) {
        this.icon = drawableRes;
    }
}
