/*
 * Composables for the order body inside the history screen's sheet. orderHistoryContent draws a
 * tappable handle whose label follows isBottomSheetOpen. Below it, a scrolling column renders each
 * HistoryListItem by type and ends with the repeat-order button. Product rows take their picture
 * from a map that observeImages keeps in step with the view model's image LiveData, so a picture
 * appears once its id arrives. The caller owns the state objects; from the review row, this code
 * writes only selectedRating and showBottomSheet.
 */
package com.mirotra.customer.core.order.compose

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Observer
import com.mirotra.customer.core.history.View.OrderReviewRatingView
import com.mirotra.customer.core.history.ViewModel.HistoryViewModel
import com.yumasoft.ypos.sushismile.customer.R
import java.math.BigDecimal
import java.text.DateFormat
import java.util.Date

/**
 * The bottom sheet of the history order screen: a handle that opens and closes the sheet, the
 * order's rows and the repeat-order button. Tapping a star of the review row keeps the rating in
 * selectedRating and opens the review questions (showBottomSheet).
 */
@Composable
fun orderHistoryContent(
    listItems: List<HistoryViewModel.HistoryListItem>,
    viewModel: HistoryViewModel,
    context: Context?,
    contentPadding: PaddingValues,
    selectedRating: MutableState<Any?>,
    showBottomSheet: MutableState<Boolean>,
    isBottomSheetOpen: MutableState<Boolean>,
    toggleBottomSheet: () -> Unit,
) {
    // A passed context wins and LocalContext is the fallback; it is used only for service display
    // names.
    val ctx = context ?: LocalContext.current
    // Reading this snapshot map makes product rows recompose when new images arrive.
    val images = observeImages(viewModel)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(contentPadding)
    ) {
        // The whole handle is tappable. Opening or closing the sheet is left to the caller, and
        // the label below only reflects isBottomSheetOpen.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { toggleBottomSheet() }
                .padding(12.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(if (isBottomSheetOpen.value) R.string.history_sheet_collapse else R.string.history_sheet_expand),
                color = colorResource(R.color.text_color_hint)
            )
        }
        // The column has its own scroll state; because padding comes after verticalScroll, it sits
        // inside the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = dimensionResource(R.dimen.padding_16))
        ) {
            // This when is a statement, so an item type without a branch draws nothing.
            listItems.forEach { item ->
                when (item) {
                    is HistoryViewModel.Item.Header -> Column(modifier = Modifier.padding(vertical = 8.dp)) {
                        Text(
                            text = stringResource(R.string.history_order_number, item.orderId ?: ""),
                            fontWeight = FontWeight.Bold,
                            color = colorResource(R.color.text_color)
                        )
                        // A null store name or date omits its line rather than showing a blank
                        // one.
                        item.storeName?.let { Text(it, color = colorResource(R.color.text_color)) }
                        item.date?.let { Text(formatDate(it), color = colorResource(R.color.text_color_hint)) }
                    }
                    is HistoryViewModel.Item.Product -> productRow(item, images[item.imageId])
                    is HistoryViewModel.Item.Service -> amountRow(item.service.displayName(ctx), item.service.amount)
                    is HistoryViewModel.Item.Status -> Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // A null status or date shows as empty text, so the row keeps its
                        // two-column layout.
                        Text(item.status ?: "", color = colorResource(R.color.text_color))
                        Text(item.created?.let { formatDate(it) } ?: "", color = colorResource(R.color.text_color_hint))
                    }
                    is HistoryViewModel.Item.Total -> amountRow(stringResource(R.string.history_total), item.amount, bold = true)
                    is HistoryViewModel.Item.Review -> OrderReviewRatingView(item, false, viewModel) { rating ->
                        selectedRating.value = rating
                        // The rating is stored before the sheet is opened, so the review sheet
                        // starts from the tapped value.
                        showBottomSheet.value = true
                    }
                }
            }
            // The button sits inside the scrolled column, below the last row.
            Button(
                onClick = { viewModel.repeatOrder() },
                shape = RoundedCornerShape(dimensionResource(R.dimen.order_box_corner)),
                colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.accent)),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp)
            ) {
                Text(stringResource(R.string.history_repeat_order))
            }
        }
    }
}

/**
 * A picture or a placeholder box of the same 64dp size, so the text lines up whether or not the
 * image has loaded.
 */
@Composable
private fun productRow(item: HistoryViewModel.Item.Product, image: ImageBitmap?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (image != null) {
            Image(bitmap = image, contentDescription = item.name, modifier = Modifier.size(64.dp))
        } else {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .background(colorResource(R.color.homescreen_background))
            )
        }
        // weight(1f) takes the remaining width and pushes the price to the row's end.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp)
        ) {
            Text(stringResource(R.string.history_item_quantity, item.quantity, item.name ?: ""), color = colorResource(R.color.text_color))
            // A null or empty note adds no line.
            if (!item.note.isNullOrEmpty()) {
                Text(item.note, color = colorResource(R.color.text_color_hint))
            }
        }
        Text(formatAmount(item.price), color = colorResource(R.color.text_color))
    }
}

/**
 * Label on the left, amount on the right; bold applies to both, which the total row uses.
 */
@Composable
private fun amountRow(label: String, amount: BigDecimal?, bold: Boolean = false) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        val weight = if (bold) FontWeight.Bold else FontWeight.Normal
        Text(label, fontWeight = weight, color = colorResource(R.color.text_color))
        Text(formatAmount(amount), fontWeight = weight, color = colorResource(R.color.text_color))
    }
}

/**
 * Copies LiveData updates into snapshot state so Compose sees them. putAll only adds or
 * overwrites, so keys are never removed. observeForever ignores lifecycles, so onDispose must
 * remove the observer, or it would keep writing after this leaves the composition.
 */
@Composable
private fun observeImages(viewModel: HistoryViewModel): Map<String, ImageBitmap> {
    val images = remember(viewModel) { mutableStateMapOf<String, ImageBitmap>() }
    DisposableEffect(viewModel) {
        val observer = Observer<MutableMap<String, ImageBitmap>> { images.putAll(it) }
        viewModel.imagesLiveData.observeForever(observer)
        onDispose { viewModel.imagesLiveData.removeObserver(observer) }
    }
    return images
}

/**
 * Same formatting as the fragment: 3.500 gives "3.5", and null gives "".
 */
private fun formatAmount(amount: BigDecimal?): String = amount?.stripTrailingZeros()?.toPlainString() ?: ""

/**
 * Callers handle null dates before calling this.
 */
private fun formatDate(date: Date): String = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date)
