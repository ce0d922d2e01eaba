/*
 * Builds the order-review rating screens in Compose: a card with a prompt and a five-star bar, and
 * a modal bottom sheet that collects an overall rating, a text comment and a star rating for each
 * question. Both read HistoryViewModel.reviews, where an empty list means no review yet. In that
 * case the prompt invites a rating and the sheet is editable with a submit button; otherwise the
 * first review's rating and comment are shown and stay fixed. RatingBarView is the shared star row
 * and holds no state, so each caller keeps the value and redraws it on a tap. The sheet passes the
 * rating, the answers and the comment out through separate callbacks, so the parent owns the
 * answers and the final submission.
 */
package com.mirotra.customer.core.history.View

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirotra.customer.core.history.ViewModel.HistoryViewModel
import com.mirotra.customer.core.order.network.dtos.OrderReviewQuestionDto
import com.yumasoft.ypos.sushismile.customer.R

/**
 * Card with a prompt and a star bar; a tapped rating is stored locally and normally forwarded to
 * onOpenQuestions so the parent can open the question sheet.
 */
@Composable
fun OrderReviewRatingView(
    item: HistoryViewModel.Item,
    showQuestions: Boolean,
    viewModel: HistoryViewModel,
    onOpenQuestions: (Float) -> Unit,
) {
    // Starts at 0, which draws five empty stars until a Review item or a tap sets a value.
    var rating by remember { mutableStateOf(0f) }

    // A missing comment turns into the text "null" here, which also counts as non-empty
    var isReviewed = viewModel.reviews.firstOrNull()?.comment.toString().isNotEmpty()


    // For a Review item, rating is set from item.rating each time this body runs, so the bar shows
    // that item's rating after every recomposition.
    if (item is HistoryViewModel.Item.Review) {
        rating = item.rating // default rating

    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 25.dp, bottom = 25.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.padding_normal)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Shows the rate prompt when the order has no review yet, and the other label once a
            // review exists.
            val labelRes = if (viewModel.reviews.isEmpty())
                R.string.details_order_rate
            else
                R.string.review_order_label_left

            Text(
                text = stringResource(labelRes),
                style = TextStyle(
                    fontSize = with(LocalDensity.current) { dimensionResource(R.dimen.text_20).toSp() },
                    fontWeight = FontWeight.Bold,
                    color = colorResource(R.color.text_color)
                )
            )

            // Stores the tapped value first so the bar redraws, then passes it to the parent.
            val onRatingChange: (Float) -> Unit = onRatingChange@{ newRating ->
                rating = newRating
                // Since a missing comment counts as non-empty, this return is taken only when the
                // first review's comment is an empty string.
                if (!isReviewed) return@onRatingChange
                onOpenQuestions(rating)
            }

            // The Float rating is truncated for display, e.g. 3.7 fills three stars.
            RatingBarView(
                rating = rating.toInt(), onRatingChanged =  onRatingChange,
                modifier = Modifier.padding(start = dimensionResource(R.dimen.padding_small),
                    top = 25.dp)
            )

        }
    }
}

/**
 * Draws five 48 dp stars; star i is filled when i <= rating, so 0 shows all empty, 3 fills stars 1
 * to 3, and any value above 5 fills all of them. Tapping star i reports i as a Float, e.g. the
 * fourth star gives 4f, and the caller must store it for the bar to change.
 */
@Composable
fun RatingBarView(
    rating: Int,
    onRatingChanged: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(modifier = modifier) {
        for (i in 1..5) {
            val iconRes = if (i <= rating) R.drawable.ic_star_filled else R.drawable.ic_star_empty
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = "Star $i",
                modifier = Modifier
                    .size(48.dp)
                    .clickable { onRatingChanged(i.toFloat()) }
            )
        }
    }
}


/**
 * Bottom sheet for rating an order: the header rating and the comment are kept here, while the
 * answers to the questions live in the caller's reviewAnswers map and change only through
 * onAnswerChanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReviewBottomSheet(
    viewModel: HistoryViewModel,
    questions: List<OrderReviewQuestionDto>,
    reviewAnswers: Map<String, Int>,
    initialRating: Float,
    onAnswerChanged: (questionId: String, rating: Int) -> Unit,
    onSubmit: (comment: String) -> Unit,
    onDismiss: () -> Unit,
    onRatingChanged: (Float) -> Unit
) {
    var comment by remember { mutableStateOf("") }
    // remember uses initialRating only on the first composition, so the LaunchedEffect below is
    // what picks up later values from the parent.
    var rating by remember { mutableStateOf(initialRating) }
    // Passing true skips the partly expanded stop, so the sheet opens at full height.
    val sheetState = rememberModalBottomSheetState(true)
    // Drives both the comment text colour and whether the hint label is shown.
    var commentFocused by remember { mutableStateOf(false) }



    // May be null when no keyboard controller is available; the submit button hides the keyboard
    // through it.
    val keyboardController = LocalSoftwareKeyboardController.current
    var isSubmitted = false


    // If the parent rating changes, reset the sheet's local rating.

    LaunchedEffect(initialRating) {
        rating = initialRating
    }

    // Zero window insets leave all inset handling to sheetModifier below; a back press or an
    // outside tap calls onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colorResource(R.color.checkout_background),
        windowInsets = WindowInsets(0, 0, 0, 0),
        properties = ModalBottomSheetDefaults.properties(
            isFocusable = true,
            shouldDismissOnBackPress = true
        )

    ) {
        // Horizontal 16 dp and bottom 40 dp padding, then imePadding lifts the content above the
        // keyboard. On API 29 and lower a further 40 dp and the navigation bar height are added,
        // e.g. 80 dp plus the bar in total; newer versions only get the width fill again.
        val sheetModifier = Modifier
            .fillMaxWidth()
            .padding(
                start = dimensionResource(R.dimen.padding_16),
                end = dimensionResource(R.dimen.padding_16),
                bottom = 40.dp
            )
            .imePadding()
            .let { initialModifier ->
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    initialModifier
                        .padding(bottom = 40.dp)
                        .windowInsetsPadding(WindowInsets.navigationBars)
                } else {
                    initialModifier.fillMaxWidth()
                }
            }
        // One scrolling list: a header item with the rating and the comment, one entry per
        // question, then the submit item.
        LazyColumn(modifier = sheetModifier,
            horizontalAlignment = Alignment.CenterHorizontally) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Same label rule as the card: the rate prompt only when no review exists.
                    val labelRes = if (viewModel.reviews.isEmpty())
                        R.string.details_order_rate
                    else
                        R.string.review_order_label_left

                    Text(
                        text = stringResource(labelRes),
                        style = TextStyle(
                            fontSize = with(LocalDensity.current) { dimensionResource(R.dimen.text_20).toSp() },
                            fontWeight = FontWeight.Bold,
                            color = colorResource(R.color.text_color)
                        )
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The bar shows the sheet's local rating, truncated to whole stars.
                    RatingBarView(
                        rating = rating.toInt(),
                        onRatingChanged = { newRating ->
                            if (viewModel.reviews.isNotEmpty()) {
                                // An existing review keeps its rating
                                rating = viewModel.reviews.firstOrNull()?.rating!!
                            } else {
                                rating = newRating
                                // Only a fresh rating reaches the parent. If the parent passes it
                                // back as initialRating, the effect above sets rating to
                                // the same value.
                                onRatingChanged(newRating)
                            }
                        }
                    )
                }
                Spacer(
                    modifier = Modifier.height(dimensionResource(R.dimen.spacer_height))
                )

                // Section: Write Additional Comments
                Column(modifier = Modifier.fillMaxWidth()) {
                    // The focused colour when editing, the hint colour otherwise; the cursor uses
                    // it too.
                    val textColor = colorResource(
                        if (commentFocused) R.color.text_color else R.color.text_color_hint
                    )
                    // An existing review shows its saved comment (empty when it has none) and
                    // cannot be edited. Otherwise the local draft is shown.
                    TextField(
                        value = if (viewModel.reviews.isNotEmpty())
                            viewModel.reviews.firstOrNull()?.comment.orEmpty()
                        else
                            comment,
                        shape = RoundedCornerShape(dimensionResource(R.dimen.order_box_corner)),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(100.dp)
                            .onFocusChanged { focusState ->
                                commentFocused = focusState.isFocused
                            },
                        textStyle = TextStyle(color = textColor),
                        colors = TextFieldDefaults.textFieldColors(
                            backgroundColor = colorResource(R.color.homescreen_background),
                            cursorColor = textColor,
                            focusedIndicatorColor = Color.Transparent
                        ),
                        enabled = viewModel.reviews.isEmpty(),
                        onValueChange = {
                            comment = it
                        },
                        label = {
                            if (comment.isEmpty() && !commentFocused) {
                                // The label appears only while the local draft is empty and the
                                // field is unfocused; with an existing review it is an empty text,
                                // since the saved comment fills the field.
                                Text(
                                    text = if (viewModel.reviews.isEmpty())
                                        stringResource(R.string.comment_hint)
                                    else
                                        "",
                                    color = textColor
                                )
                            }
                        }
                    )
                }
                Spacer(
                    modifier = Modifier.height(dimensionResource(R.dimen.spacer_height))
                )
            }

            // The index is ignored; each question gets a title and its own star bar.
            itemsIndexed(questions) { _, question ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = dimensionResource(R.dimen.padding_16)),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Each question must carry text, since it is force-unwrapped here.
                    Text(
                        text = question.text!!,
                        color = colorResource(R.color.text_color),
                        style = TextStyle(
                            fontSize = with(LocalDensity.current) { dimensionResource(R.dimen.text_16).toSp() },
                            fontWeight = FontWeight.Bold
                        )
                    )
                    // An unanswered question reads as 0, so all its stars are empty; a tap sends
                    // the whole-star value with the question's id, and the bar updates only once
                    // the parent puts it into reviewAnswers.
                    RatingBarView(
                        rating = reviewAnswers[question.questionId] ?: 0,
                        onRatingChanged = { newRating ->
                            onAnswerChanged(question.questionId, newRating.toInt())
                        }
                    )
                }
            }

            // The last item adds spacing and, for an unreviewed order, the submit button.
            item {
                Spacer(
                    modifier = Modifier.height(dimensionResource(R.dimen.spacer_height))
                )

                // Button at the Bottom
                if (viewModel.reviews.isEmpty()) {
                    // Only the comment draft is sent to onSubmit; the rating has already reached
                    // the parent through onRatingChanged and the answers through onAnswerChanged.
                    // The keyboard is hidden after submitting, and the padding keeps the button
                    // above the navigation bar and the keyboard.
                    Button(
                        onClick = {
                            onSubmit(comment)
                            isSubmitted = true
                            keyboardController?.hide()
                        },
                        shape = RoundedCornerShape(dimensionResource(R.dimen.order_box_corner)),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(dimensionResource(R.dimen.height_button_minimum))
                            .navigationBarsPadding()
                            .imePadding(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.accent)
                        )
                    ) {
                        // Fixed sp sizes are used here, unlike the dimension resources used for
                        // the headings.
                        Text(
                            stringResource(R.string.button_submit),
                            style = TextStyle(
                                fontSize = 16.sp,
                                lineHeight = 21.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center,
                            ),
                            modifier = Modifier
                        )
                    }
                }
            }

        }

    }
}
