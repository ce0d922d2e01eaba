/*
 * Every constructor forces the phone input type. setRegion swaps in the platform's
 * PhoneNumberFormattingTextWatcher for the given country, which rewrites the digits with that
 * region's grouping while the user types.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Phone field that formats the number as it is typed, for the region set with setRegion.
 */
public class PhoneInputEditText extends TextInputEditText {

    private PhoneNumberFormattingTextWatcher formatter;

    public PhoneInputEditText(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public PhoneInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public PhoneInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Only marks the inherited result as non-null for callers; the returned value is the
     * superclass's own.
     */
    @NonNull
    @Override
    public Editable getText() {
        return super.getText();
    }

    public void setRegion(String region) {
        // The old watcher is removed first, so repeated setRegion calls leave exactly one
        // formatter. Two watchers would both reformat the same edit.
        if (formatter != null) {
            removeTextChangedListener(formatter);
        }
        // The region is passed through as the country code the platform watcher expects.
        formatter = new PhoneNumberFormattingTextWatcher(region);
        addTextChangedListener(formatter);
    }
}
