/*
 * Loads one product image through BitmapLoader and hands it to ImageStoreCoroutine on the main
 * dispatcher.
 */
package com.mirotra.customer.core.history.ViewModel

import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import com.mirotra.customer.core.common.helpers.BitmapLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadImageCoroutine(
    private val imageId: String,
    private val images: MutableMap<String, ImageBitmap>,
    private val viewModel: OrderDetailViewModel
) {
    suspend fun invokeOn(coroutineScope: CoroutineScope) {
        try {
            val bitmap = BitmapLoader.load(
                imageId, 64, true
            ).get()

            // The switch to Main is needed because ImageStoreCoroutine assigns LiveData.value
            // directly.
            withContext(Dispatchers.Main) {
                ImageStoreCoroutine(bitmap, images, imageId, viewModel).invokeOn(this)
            }
        } catch (e: Exception) {
            Log.e("OrderDetailViewModel", "Error loading image for product ID: $imageId", e)
        }
    }
}
