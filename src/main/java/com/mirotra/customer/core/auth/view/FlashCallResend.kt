/*
 * Screen shown while a flash-call confirmation is awaited. It shows a hint (or the confirmed text)
 * with the phone number, a button that goes to code entry, the shared resend row and a cancel
 * action. Resends go through the view model, using the context taken from the composition.
 */
package com.mirotra.customer.core.auth.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mirotra.customer.core.auth.viewModel.ResetPasswordViewModel
import com.yumasoft.ypos.sushismile.customer.R

/**
 * Flash call: the user is called and enters the last digits of the calling number as the code.
 * onEnterCodeFlashCall leaves for the code entry, onNavigateToHome cancels.
 */
@Composable
fun FlashCallResend(
    viewModel: ResetPasswordViewModel,
    onEnterCodeFlashCall: () -> Unit,
    onNavigateToHome: () -> Unit
) {
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        // Once viewModel.isConfirmed() is true, the confirmed text replaces the hint. Both strings
        // take the phone number as their format argument.
        Text(
            stringResource(
                if (viewModel.isConfirmed()) R.string.auth_confirmation_confirmed else R.string.auth_flash_call_hint,
                viewModel.getPhoneNumber()
            )
        )
        Button(onClick = onEnterCodeFlashCall, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Text(stringResource(R.string.auth_enter_code))
        }
        // The context is read during composition because the click lambda cannot read LocalContext
        // itself. It is then handed to resend.
        ResendRow(viewModel) { viewModel.resend(context) }
        TextButton(onClick = onNavigateToHome) {
            Text(stringResource(R.string.auth_cancel))
        }
    }
}
