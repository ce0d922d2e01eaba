/*
 * Handles the reply to a repeat-order request: with a result it replaces the app's current order
 * with the merged order, posts success and opens that order; without one it posts an error state.
 */
package com.mirotra.customer.core.history.ViewModel

import com.mirotra.customer.core.base.network.PosBaseResponse
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.common.helpers.NavigationHelper
import com.mirotra.customer.core.order.network.dtos.OrderDto

class RepeatOrderCallback(private val viewModel: OrderDetailViewModel) {
    fun handleResponse(response: PosBaseResponse<OrderDto>?) {
        if (response?.result != null) {
            Application.instance.currentOrder.reset()
            val currentOrder = Application.instance.currentOrder
            val orderVo = viewModel.orderVoLiveData.value
            // If the view model holds no order, mergedOrder is null and setOrder receives null.
            val mergedOrder: OrderDto? = orderVo?.let { viewModel.mergeRepeatedOrder(response.result!!, it) }
            currentOrder.setOrder(mergedOrder)

            viewModel.viewStateLiveData.postValue(OrderDetailViewModel.ViewState.SuccessState)

            // Navigation uses the id and type from the server reply, not from the merged order.
            NavigationHelper.openOrder(viewModel.hostActivity(), response.result!!.orderId, response.result!!.orderType, true, null, false)
        } else {
            viewModel.viewStateLiveData.postValue(OrderDetailViewModel.ViewState.ErrorState("Failed to repeat the order."))
        }
    }
}
