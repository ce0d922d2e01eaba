/*
 * Resolves a theme attribute to a colour int for the given context's theme.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        // An attribute the theme does not define yields 0, which is transparent black.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // A reference to a non-inline value, such as a colour resource, is loaded by id; inline
        // ARGB8 and RGB8 colours come straight from data.
        if (value.resourceId != 0 && value.type != TypedValue.TYPE_INT_COLOR_ARGB8
                && value.type != TypedValue.TYPE_INT_COLOR_RGB8) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }
}
