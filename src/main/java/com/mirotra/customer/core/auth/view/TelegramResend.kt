/*
 * Shows the Telegram confirmation state: either a hint with the link and the wait in whole
 * seconds, or the confirmed text. Below it are a button that opens the link in an outside app and
 * the shared resend row.
 */
package com.mirotra.customer.core.auth.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mirotra.customer.core.auth.viewModel.ResetPasswordViewModel
import com.yumasoft.ypos.sushismile.customer.R

/**
 * Telegram confirmation: message is the link to open (the bot sends the code there); timeout is
 * the time in ms until another request may be sent. Opening the link calls
 * onTelegramNotarizationOpened.
 */
@Composable
fun TelegramResend(
    viewModel: ResetPasswordViewModel,
    message: String,
    timeout: Long,
    onTelegramNotarizationOpened: () -> Unit,
    authView: AuthView
) {
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        // timeout is a Long, so dividing by 1000 truncates to whole seconds: 59999 ms shows as 59
        // and 999 ms shows as 0.
        Text(
            if (viewModel.isConfirmed()) stringResource(R.string.auth_confirmation_confirmed, viewModel.getPhoneNumber())
            else stringResource(R.string.auth_telegram_hint, message, timeout / 1000)
        )
        Button(
            onClick = {
                try {
                    // If no app can handle the ACTION_VIEW intent, ActivityNotFoundException is
                    // thrown and shown through authView. onTelegramNotarizationOpened runs
                    // afterwards whether or not an app was found.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(message)))
                } catch (e: ActivityNotFoundException) {
                    authView.showError(e)
                }
                onTelegramNotarizationOpened()
            },
            enabled = message.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        ) {
            Text(stringResource(R.string.auth_open_telegram))
        }
        // Resending goes through the view model with the composition's context, the same as on the
        // SMS and flash-call screens.
        ResendRow(viewModel) { viewModel.resend(context) }
    }
}
