/*
 * Shows the flash-call code entry with a message about viewModel.defaultPhone, which changes to
 * the SMS-sent text once the user asks for SMS. ConfirmationPolling runs alongside it. When
 * polling of the confirmation request ends, it calls onClose with whether the view model's
 * confirmationStatus is CONFIRMED. CodeEntry does the entry itself and also gets onClose and
 * onBack. Its trailing slot adds the button that switches smsSent and asks the view model to send
 * an SMS to viewModel.phone.
 */
package com.mirotra.customer.core.order.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.mirotra.customer.core.auth.models.ConfirmationStatus
import com.mirotra.customer.core.order.viewModel.VerifyContactViewModel
import com.yumasoft.ypos.sushismile.customer.R

/**
 * Flash call confirmation: the code is the last digits of the calling number. On success
 * onClose(true); without a call the code can be sent by SMS instead.
 */
@Composable
fun FlashCallScreen(
    onClose: (Boolean) -> Unit,
    viewModel: VerifyContactViewModel,
    onBack: () -> Unit,
) {
    val context = LocalContext.current.hostActivity()
    // smsSent only selects the message text and lives in this composition, so it starts false
    // again if the screen leaves composition.
    var smsSent by remember { mutableStateOf(false) }
    // Any status other than CONFIRMED makes polling's end report false.
    ConfirmationPolling(viewModel, context) { onClose(viewModel.confirmationStatus == ConfirmationStatus.CONFIRMED) }
    CodeEntry(
        message = stringResource(if (smsSent) R.string.contactVerify_sms_sent else R.string.contactVerify_flash_call, viewModel.defaultPhone),
        viewModel = viewModel,
        context = context,
        onClose = onClose,
        onBack = onBack,
    ) {
        TextButton(
            onClick = {
                smsSent = true
                viewModel.sendSms(viewModel.phone, context)
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.contactVerify_send_sms_instead))
        }
    }
}
