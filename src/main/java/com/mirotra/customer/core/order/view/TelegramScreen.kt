/*
 * Shows the Telegram confirmation card: the code to send, a button that opens the link with an
 * ACTION_VIEW intent, and a Back button. ConfirmationPolling is shared with the flash-call screen.
 * It starts polling on the view model once a confirmation request id exists. It calls its onEnd
 * callback when the view model's pollingActive goes from true back to false. Here onEnd is
 * onClose, so the card closes when polling stops, whatever the outcome.
 */
package com.mirotra.customer.core.order.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mirotra.customer.core.common.helpers.Logger
import com.mirotra.customer.core.order.viewModel.VerifyContactViewModel
import com.yumasoft.ypos.sushismile.customer.R

/**
 * Telegram confirmation: the user opens the link and sends the code to the bot. The request is
 * polled meanwhile; when polling ends the screen closes.
 */
@Composable
fun TelegramScreen(
    viewModel: VerifyContactViewModel,
    link: String,
    code: String,
    onBack: () -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current.hostActivity()
    ConfirmationPolling(viewModel, context, onClose)
    Surface(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        shape = MaterialTheme.shapes.medium,
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(stringResource(R.string.contactVerify_title), style = MaterialTheme.typography.titleLarge)
            Text(stringResource(R.string.contactVerify_telegram_message), modifier = Modifier.padding(vertical = 8.dp))
            Text(code, style = MaterialTheme.typography.headlineMedium)
            // The button is disabled for an empty link, which would have nothing to open.
            Button(
                onClick = {
                    try {
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // link. The catch logs it and leaves the card open.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    } catch (e: Exception) {
                        Logger.logError(e)
                    }
                },
                enabled = link.isNotEmpty(),
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            ) {
                Text(stringResource(R.string.contactVerify_open_telegram))
            }
            TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.contactVerify_back))
            }
        }
    }
}

/**
 * Draws nothing. It turns the view model's polling state into a single end callback and must be
 * called from each screen that waits on a confirmation request.
 */
@Composable
internal fun ConfirmationPolling(viewModel: VerifyContactViewModel, context: Context, onEnd: () -> Unit) {
    val polling by viewModel.pollingActive.observeAsState()
    // Without this flag, a LiveData already holding false when the screen opens would call onEnd
    // at once. With it, only a true followed by a false ends the screen.
    var pollingStarted by remember { mutableStateOf(false) }
    val requestId = viewModel.confirmationRequest?.confirmationId
    // Keyed on the request id, so the block runs once per distinct id and again when the view
    // model holds a new request. A null id starts nothing.
    LaunchedEffect(requestId) {
        if (requestId != null) {
            viewModel.startConfirmationPolling(requestId, context)
        }
    }
    // Runs each time the observed value changes. Null, before anything is emitted, takes neither
    // branch.
    LaunchedEffect(polling) {
        if (polling == true) {
            pollingStarted = true
        } else if (polling == false && pollingStarted) {
            onEnd()
        }
    }
}
