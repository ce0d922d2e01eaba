/*
 * Converts a loaded bitmap to a Compose image, stores it under its id in the shared map and
 * republishes that map.
 */
package com.mirotra.customer.core.history.ViewModel

import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.CoroutineScope

class ImageStoreCoroutine(
    private val bitmap: Bitmap,
    private val images: MutableMap<String, ImageBitmap>,
    private val imageId: String,
    private val viewModel: OrderDetailViewModel
) {
    suspend fun invokeOn(coroutineScope: CoroutineScope) {
        val imageBitmap = bitmap.asImageBitmap()
        images[imageId] = imageBitmap
        // Assigning LiveData.value needs the main thread, and LoadImageCoroutine switches there
        // before calling this.
        viewModel.imagesLiveData.value = images
    }
}
