/*
 * Top-level composable for a past order. It turns four view model LiveData streams into Compose
 * state. It also keeps the chosen rating, the review-sheet flag and the question answers in
 * remembered state. The rating and flag go down to the map view, so a star tap there opens
 * ReviewBottomSheet here. Submitting sends the rating, comment and collected answers to
 * viewModel.submitReview, then closes the sheet.
 */
package com.mirotra.customer.core.order.compose

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.history.View.DeliveryInfoGoogleMapsView
import com.mirotra.customer.core.history.View.DeliveryInfoYandexMapsView
import com.mirotra.customer.core.history.View.ReviewBottomSheet
import com.mirotra.customer.core.history.ViewModel.HistoryViewModel
import com.mirotra.customer.core.history.ViewModel.OrderDetailViewModel
import com.yumasoft.ypos.sushismile.customer.R

/**
 * The history order screen: a title bar with back, then the delivery map (Yandex, or Google when
 * the config says so) with the order in its bottom sheet, and the review sheet on demand.
 */
@Composable
fun orderHistoryScreenContent(context: Context, orderId: String, viewModel: HistoryViewModel, onBack: () -> Unit) {
    // Null until the first order arrives, which shows the loading text instead of a map.
    val order by viewModel.historyOrder.observeAsState()
    // Starts as an empty list so the map views always get a non-null list.
    val listItems by viewModel.orderDetailLiveData.observeAsState(emptyList())
    val questions by viewModel.reviewsLiveData.observeAsState(emptyList())
    val viewState by viewModel.viewStateLiveData.observeAsState()
    // Typed Any? because the review row hands over its value untyped. Reads use as? Float, so
    // anything else counts as 0.
    val selectedRating = remember { mutableStateOf<Any?>(null) }
    val showBottomSheet = remember { mutableStateOf(false) }
    // Answers keyed by question id. They live as long as this composition, not just the sheet, so
    // reopening the sheet keeps earlier answers.
    val reviewAnswers = remember { mutableStateMapOf<String, Int>() }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.padding_16)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.history_back),
                color = colorResource(R.color.text_color),
                modifier = Modifier
                    .clickable { onBack() }
                    .padding(end = dimensionResource(R.dimen.padding_16))
            )
            // The title uses the orderId parameter, not the loaded order, so it shows before
            // loading finishes.
            Text(
                text = stringResource(R.string.history_order_number, orderId),
                fontWeight = FontWeight.Bold,
                color = colorResource(R.color.text_color)
            )
        }
        (viewState as? OrderDetailViewModel.ViewState.ErrorState)?.let {
            // The error appears above the content and does not replace it.
            Text(
                text = it.message,
                color = colorResource(R.color.history_error),
                modifier = Modifier.padding(dimensionResource(R.dimen.padding_16))
            )
        }
        // The map is chosen only after the order has loaded; the config is read again on each
        // recomposition.
        if (order == null) {
            Text(
                text = stringResource(R.string.history_loading),
                color = colorResource(R.color.text_color_hint),
                modifier = Modifier.padding(dimensionResource(R.dimen.padding_16))
            )
        } else if (Application.getInstance().config.useGoogleMaps()) {
            DeliveryInfoGoogleMapsView(listItems, viewModel, context, selectedRating, showBottomSheet)
        } else {
            DeliveryInfoYandexMapsView(listItems, viewModel, context, selectedRating, showBottomSheet)
        }
    }

    // Placed after the Column so the review sheet draws over the screen. Submit copies the answers
    // with toMap, passes 0 when the rating is not a Float, then hides the sheet.
    if (showBottomSheet.value) {
        ReviewBottomSheet(
            viewModel = viewModel,
            questions = questions,
            reviewAnswers = reviewAnswers,
            initialRating = (selectedRating.value as? Float) ?: 0f,
            onAnswerChanged = { questionId, rating -> reviewAnswers[questionId] = rating },
            onSubmit = { comment ->
                viewModel.submitReview((selectedRating.value as? Float) ?: 0f, comment, reviewAnswers.toMap())
                showBottomSheet.value = false
            },
            onDismiss = { showBottomSheet.value = false },
            onRatingChanged = { rating -> selectedRating.value = rating }
        )
    }
}
