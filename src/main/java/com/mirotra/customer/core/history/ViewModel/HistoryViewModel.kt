/*
 * Extends OrderDetailViewModel and registers itself in PushRegistry under the loaded order id, so
 * every status push reloads the order. Each load publishes the order through showOrder. A delivery
 * order also starts polling the delivery detail every DRIVER_POLL_SECONDS and publishes the
 * driver's coordinates. Requests go into the inherited CompositeSubscription, while the polling
 * subscription is kept apart and stopped in onCleared along with the push listener.
 */
package com.mirotra.customer.core.history.ViewModel

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.common.helpers.Logger
import com.mirotra.customer.core.common.push.PushRegistry
import com.mirotra.customer.core.history.network.dtos.OrderReviewRequestDto
import com.mirotra.customer.core.order.network.dtos.OrderDeliveryDetailDto
import com.mirotra.customer.core.order.network.dtos.OrderDto
import com.mirotra.customer.core.order.network.dtos.RepeatOrderDto
import com.mirotra.customer.core.order.network.dtos.ServiceItemDto
import com.mirotra.customer.core.order.push.payloads.OrderStatusChangedPayload
import com.mirotra.customer.core.order.vo.HistoryOrderVo
import com.yumasoft.ypos.sushismile.customer.R
import rx.Observable
import rx.Subscription
import java.math.BigDecimal
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The history order screen's view model: loads one past order, follows its status pushes and,
 * for delivery orders, the courier's position; sends the review and the repeat-order request.
 */
class HistoryViewModel(context: Context, activity: FragmentActivity) : OrderDetailViewModel(activity),
    PushRegistry.OrderStatusListener {

    /**
     * Fallback texts, read once from the context, used when an error has no message.
     */
    private val loadErrorText = context.getString(R.string.history_order_load_error)
    private val reviewErrorText = context.getString(R.string.history_review_error)
    /**
     * The order being watched, which is also the key the push listener is registered under. It
     * must change together with that registration.
     */
    private var orderId: String? = null
    /**
     * Set once tracking starts and never reset, so polling starts at most once per view model.
     */
    private var driverSubscription: Subscription? = null

    private val driverLocationData = MutableLiveData<OrderDeliveryDetailDto.DriverDetails.DriverLocation.Coordinate>()
    val driverLocation: LiveData<OrderDeliveryDetailDto.DriverDetails.DriverLocation.Coordinate> get() = driverLocationData

    val historyOrder: LiveData<HistoryOrderVo> get() = orderVoLiveData

    val mapReady = MutableLiveData(false)

    /**
     * Holds at most one element: the loaded order's own review, or nothing when there is none.
     */
    val reviews get() = listOfNotNull(orderVoLiveData.value?.orderReview)

    /**
     * Asking for the current id again does nothing. A new id moves the push listener off the old
     * order before fetching, so pushes for the old order stop reloading this screen.
     */
    fun loadOrder(orderId: String) {
        if (orderId == this.orderId) return
        this.orderId?.let { PushRegistry.getInstance().removeListener(it, this) }
        this.orderId = orderId
        PushRegistry.getInstance().addListener(orderId, this)
        fetchOrder(orderId)
    }

    private fun fetchOrder(orderId: String) {
        val app = Application.getInstance()
        subscriptions.add(app.orderManager.loadHistoryOrder(orderId)
            .map { app.orderMapper.toHistoryOrderVo(it) }
            .subscribe({ order ->
                showOrder(order)
                // Every reload of a delivery order reaches this line, but startDriverTracking
                // returns early after the first time.
                if (order.orderType == OrderDto.OrderType.DELIVERY) startDriverTracking(orderId)
            }, { error ->
                Logger.logError(error)
                // Shows the server's message, or the fallback text when the throwable has none.
                viewStateLiveData.value = ViewState.ErrorState(error.message ?: loadErrorText)
            }))
    }

    /**
     * The payload's content is not used; any status push for this order triggers a full reload
     * from the server.
     */
    override fun onOrderStatusChanged(payload: OrderStatusChangedPayload) {
        orderId?.let { fetchOrder(it) }
    }

    private fun startDriverTracking(orderId: String) {
        if (driverSubscription != null) return
        // interval(0, 15) fires at once and then every 15 seconds: at 0 s, 15 s, 30 s and so on.
        // concatMap waits for each request before starting the next, and a failed request yields
        // nothing, so a single error does not end the polling.
        driverSubscription = Observable.interval(0, DRIVER_POLL_SECONDS, TimeUnit.SECONDS)
            .concatMap {
                historyApi.getDeliveryDetail(orderId).toObservable()
                    .onErrorResumeNext(Observable.empty())
            }
            .subscribe({ response ->
                response.result?.driverDetails?.driverLocation?.coordinate?.let { coordinate ->
                    if (coordinate.latitude != null && coordinate.longitude != null) {
                        // Only coordinates with both latitude and longitude are published; a
                        // partial one keeps the last position on screen.
                        driverLocationData.value = coordinate
                    }
                }
            }, { error -> Logger.logError(error) })
    }

    fun onMapUpdated() {
        mapReady.value = true
    }

    /**
     * The rating is cut off by toInt, so 4.7 is sent as 4. After a successful submit the order is
     * reloaded so the new review appears.
     */
    fun submitReview(rating: Float, comment: String, answers: Map<String, Int>) {
        val id = orderId ?: return
        subscriptions.add(historyApi.submitReview(id, OrderReviewRequestDto(rating.toInt(), comment, answers))
            .subscribe({ fetchOrder(id) }, { error ->
                Logger.logError(error)
                viewStateLiveData.value = ViewState.ErrorState(error.message ?: reviewErrorText)
            }))
    }

    fun repeatOrder() {
        // Uses the shown order's id, so nothing happens until an order has loaded.
        val id = orderVoLiveData.value?.orderId ?: return
        subscriptions.add(Application.getInstance().orderService.repeatOrder(RepeatOrderDto(id))
            .subscribe({ response -> RepeatOrderCallback(this).handleResponse(response) }, { error ->
                Logger.logError(error)
                // Errors reach the same handler with a null response.
                RepeatOrderCallback(this).handleResponse(null)
            }))
    }

    /**
     * Unregisters before the parent clears its subscriptions. driverSubscription is not part of
     * the composite, so it has to be stopped here.
     */
    override fun onCleared() {
        orderId?.let { PushRegistry.getInstance().removeListener(it, this) }
        driverSubscription?.unsubscribe()
        super.onCleared()
    }

    /**
     * Rows of the order detail list, produced by buildOrderDetail.
     */
    sealed interface HistoryListItem

    sealed class Item : HistoryListItem {
        class Header(val orderId: String?, val storeName: String?, val date: Date?) : Item()
        class Product(val name: String?, val note: String?, val quantity: Int, val price: BigDecimal?, val imageId: String?) : Item()
        class Service(val service: ServiceItemDto) : Item()
        class Status(val status: String?, val created: Date?) : Item()
        class Total(val amount: BigDecimal?) : Item()
        class Review(val rating: Float) : Item()
    }

    companion object {
        /**
         * Seconds between delivery detail polls.
         */
        const val DRIVER_POLL_SECONDS = 15L
    }
}
