/*
 * Asks the view model to load the image of each order item whose image id is non-empty, passing
 * one map shared by all these loads, then posts the order detail built from the order.
 */
package com.mirotra.customer.core.history.ViewModel

import androidx.compose.ui.graphics.ImageBitmap
import com.mirotra.customer.core.order.vo.HistoryOrderVo
import kotlinx.coroutines.CoroutineScope

class OrderImagesCoroutine(private val orderVo: HistoryOrderVo, private val viewModel: OrderDetailViewModel) {
    suspend fun invokeOn(coroutineScope: CoroutineScope) {
        val imageMap = mutableMapOf<String, ImageBitmap>()
        orderVo.orderItems.forEach { orderItem ->
            orderItem.image?.let {
                if (it.imageId.isNotEmpty()) {
                    viewModel.loadImage(it.imageId, imageMap)
                }
            }
        }
        viewModel.orderDetailLiveData.postValue(viewModel.buildOrderDetail(orderVo))
    }
}
