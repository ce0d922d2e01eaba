package com.mirotra.customer.core.common.helpers

import android.content.Context
import androidx.annotation.DrawableRes
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

/**
 * A Google Maps marker icon drawn from a drawable resource at its intrinsic size. Without a
 * context there is no icon, and the marker keeps the default pin.
 */
fun bitmapDescriptorFromResource(context: Context?, @DrawableRes resId: Int): BitmapDescriptor? {
    if (context == null) return null
    return BitmapDescriptorFactory.fromBitmap(ImageHelper.drawableToBitmap(context, resId))
}
