/*
 * Chooses how reviews load for a history order: an order without a review asks the view model to
 * fetch the store's reviews, and an order with one gets an empty review list posted.
 */
package com.mirotra.customer.core.history.ViewModel

import com.mirotra.customer.core.order.vo.HistoryOrderVo
import kotlinx.coroutines.CoroutineScope

class FetchReviewsCoroutine(private val orderVo: HistoryOrderVo, private val viewModel: OrderDetailViewModel) {
    suspend fun invokeOn(coroutineScope: CoroutineScope) {
        if (orderVo.orderReview == null) {
            viewModel.fetchReviews(orderVo.store.id, orderVo.orderType.filterValue)
        } else {
            viewModel.reviewsLiveData.postValue(emptyList())
        }

    }

}
