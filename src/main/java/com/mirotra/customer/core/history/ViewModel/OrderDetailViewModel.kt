/*
 * Holds the history order screen's LiveData and an Rx CompositeSubscription that subclasses add
 * their requests to. showOrder publishes an order, then runs the review fetch and image loading
 * one after another in viewModelScope. Review questions from HistoryApi fall back to an empty
 * list, so observers always get a value. buildOrderDetail turns an order into display rows, and
 * mergeRepeatedOrder copies history data onto a repeated order.
 */
package com.mirotra.customer.core.history.ViewModel

import android.app.Activity
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.common.helpers.Logger
import com.mirotra.customer.core.history.network.HistoryApi
import com.mirotra.customer.core.order.network.dtos.OrderDto
import com.mirotra.customer.core.order.network.dtos.OrderReviewQuestionDto
import com.mirotra.customer.core.order.vo.HistoryOrderVo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rx.subscriptions.CompositeSubscription

/**
 * The data side of the history order screen: the loaded order, its detail rows, product images,
 * review questions and the repeat-order state. HistoryViewModel adds loading and the screen's
 * own members.
 */
open class OrderDetailViewModel(private val activity: Activity) : ViewModel() {

    /**
     * Created once per view model from the app's API factory.
     */
    protected val historyApi: HistoryApi = Application.getInstance().createApi(HistoryApi::class.java)
    protected val subscriptions = CompositeSubscription()

    /**
     * Written with postValue, so both the main thread and Rx callback threads can update it.
     */
    val reviewsLiveData = MutableLiveData<List<OrderReviewQuestionDto>>()
    val imagesLiveData = MutableLiveData<MutableMap<String, ImageBitmap>>()
    val orderDetailLiveData = MutableLiveData<List<HistoryViewModel.HistoryListItem>>()
    val orderVoLiveData = MutableLiveData<HistoryOrderVo>()
    val viewStateLiveData = MutableLiveData<ViewState>()

    fun hostActivity(): Activity = activity

    /**
     * The order is published before the coroutine starts, so both steps run after observers
     * already have it. Reviews are handled first, then images, in the same coroutine.
     */
    protected fun showOrder(orderVo: HistoryOrderVo) {
        orderVoLiveData.value = orderVo
        viewModelScope.launch {
            FetchReviewsCoroutine(orderVo, this@OrderDetailViewModel).invokeOn(this)
            OrderImagesCoroutine(orderVo, this@OrderDetailViewModel).invokeOn(this)
        }
    }

    fun fetchReviews(storeId: String, orderTypeFilter: String?) {
        // A null result is posted as an empty list, the same as an error.
        subscriptions.add(historyApi.getReviewQuestions(storeId, orderTypeFilter)
            .subscribe({ response -> reviewsLiveData.postValue(response.result ?: emptyList()) },
                { error ->
                    Logger.logError(error)
                    reviewsLiveData.postValue(emptyList())
                }))
    }

    fun loadImage(imageId: String, images: MutableMap<String, ImageBitmap>) {
        // Runs on the IO dispatcher, and the caller's images map is handed on to
        // LoadImageCoroutine.
        viewModelScope.launch(Dispatchers.IO) {
            LoadImageCoroutine(imageId, images, this@OrderDetailViewModel).invokeOn(this)
        }
    }

    /**
     * Rows come in a fixed order: header, products, services, status changes sorted with
     * OrderStatusComparator, total, then review. Null item or service lists add no rows, and a
     * missing review gives rating 0. For example, 2 items, no services and 3 status changes yield
     * 8 rows.
     */
    fun buildOrderDetail(orderVo: HistoryOrderVo): List<HistoryViewModel.HistoryListItem> {
        val rows = mutableListOf<HistoryViewModel.HistoryListItem>()
        rows.add(HistoryViewModel.Item.Header(orderVo.orderId, orderVo.store?.name, orderVo.deliveryTime))
        orderVo.orderItems?.forEach { item ->
            rows.add(HistoryViewModel.Item.Product(item.name, item.note, item.quantity, item.totalPrice, item.image?.imageId))
        }
        orderVo.services?.forEach { rows.add(HistoryViewModel.Item.Service(it)) }
        orderVo.statusChanges?.sortedWith(OrderStatusComparator())?.forEach {
            rows.add(HistoryViewModel.Item.Status(it.status, it.created))
        }
        rows.add(HistoryViewModel.Item.Total(orderVo.totalPrice))
        rows.add(HistoryViewModel.Item.Review(orderVo.orderReview?.rating ?: 0f))
        return rows
    }

    /**
     * Changes the given order and returns it: store and order type come from the history order,
     * and item names and notes are copied by index. With 3 new items and 2 history items, only the
     * first 2 are copied. An empty or null list on either side copies nothing.
     */
    fun mergeRepeatedOrder(order: OrderDto, historyOrder: HistoryOrderVo): OrderDto {
        order.store = historyOrder.store
        order.orderType = historyOrder.orderType
        val items = order.orderItems
        val historyItems = historyOrder.orderItems
        if (!items.isNullOrEmpty() && !historyItems.isNullOrEmpty()) {
            for (i in items.indices) {
                if (i >= historyItems.size) break
                items[i].name = historyItems[i].name
                items[i].note = historyItems[i].note
            }
        }
        return order
    }

    override fun onCleared() {
        // clear() unsubscribes everything but leaves the composite usable, unlike unsubscribe().
        subscriptions.clear()
        super.onCleared()
    }

    /**
     * Screen state published through viewStateLiveData.
     */
    sealed class ViewState {
        object SuccessState : ViewState()
        data class ErrorState(val message: String) : ViewState()
    }
}
