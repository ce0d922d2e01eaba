/*
 * Shows where the SMS code went and an action to change the method. It also defines ResendRow,
 * which the flash-call and Telegram screens reuse. ResendRow chooses between a countdown text and
 * a resend button based on the seconds left that the view model reports.
 */
package com.mirotra.customer.core.auth.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mirotra.customer.core.auth.viewModel.ResetPasswordViewModel
import com.yumasoft.ypos.sushismile.customer.R

/** Code sent by SMS: where it went, the resend countdown or button, and onReset to go back. */
@Composable
fun SmsResend(viewModel: ResetPasswordViewModel, onReset: () -> Unit) {
    val context = LocalContext.current
    val request = viewModel.confirmationRequest()
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        // When there is no current confirmation request, the destination line is left out. When
        // there is a request but its destination is null, the phone number is shown instead.
        if (request != null) {
            Text(stringResource(R.string.auth_code_sent_to, request.destination ?: viewModel.getPhoneNumber()))
        }
        ResendRow(viewModel) { viewModel.resend(context) }
        TextButton(onClick = onReset) {
            Text(stringResource(R.string.auth_change_method))
        }
    }
}

/** Countdown text while the resend waits, else the resend button. */
@Composable
internal fun ResendRow(viewModel: ResetPasswordViewModel, onResend: () -> Unit) {
    val seconds = viewModel.getSecondsToResend()
    // Only a positive count shows the countdown. Zero or a negative value shows the button: 5
    // gives the countdown text, 0 gives the resend button.
    if (seconds > 0) {
        Text(stringResource(R.string.auth_resend_in, seconds))
    } else {
        TextButton(onClick = onResend) {
            Text(stringResource(R.string.auth_resend))
        }
    }
}
