/*
 * Draws a drawable resource, vectors included, onto a new ARGB_8888 bitmap at the drawable's
 * intrinsic size. getImageProvider wraps that bitmap for Yandex maps, and
 * bitmapDescriptorFromResource uses the same bitmap for Google Maps markers.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.yandex.runtime.image.ImageProvider;

/**
 * Turns drawable resources (vectors included) into bitmaps for map markers.
 */
public final class ImageHelper {

    private ImageHelper() {
    }

    public static Bitmap drawableToBitmap(Context context, @DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // A bad resource id throws instead of producing a blank bitmap.
        if (drawable == null) {
            throw new IllegalArgumentException("No drawable " + resId);
        }
        // Drawables without an intrinsic size, such as plain colors, report -1. Clamping each side
        // to at least 1 pixel keeps createBitmap from rejecting the size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static ImageProvider getImageProvider(Context context, @DrawableRes int resId) {
        return ImageProvider.fromBitmap(drawableToBitmap(context, resId));
    }
}
