/*
 * Shows a card with a title, a line with the phone number, one full-width button per confirmation
 * option and a Close text button. Each option button passes its item to onSelect. The option
 * buttons are disabled while viewModel.isSending is true, so no second method can be picked during
 * a send. Close calls onClose directly. Button labels come from confirmationTypeLabel, which maps
 * each ConfirmationTypeEnum value, and null, to a string resource id.
 */
package com.mirotra.customer.core.order.view

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeEnum
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem
import com.mirotra.customer.core.order.viewModel.VerifyContactViewModel
import com.yumasoft.ypos.sushismile.customer.R

/**
 * Lists the confirmation methods offered for the phone; a tap selects one, Close ends the
 * confirmation.
 */
@Composable
fun ConfirmationTypeSelectorScreen(
    viewModel: VerifyContactViewModel,
    confirmOptions: List<ConfirmationTypeItem>,
    phoneNumber: String,
    onSelect: (ConfirmationTypeItem?) -> Unit,
    onClose: () -> Unit,
    context: Context,
    activity: FragmentActivity,
) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        shape = MaterialTheme.shapes.medium,
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(stringResource(R.string.contactVerify_title), style = MaterialTheme.typography.titleLarge)
            // The phone number is the format argument of the choose-method string.
            Text(stringResource(R.string.contactVerify_choose_method, phoneNumber), modifier = Modifier.padding(vertical = 8.dp))
            // Buttons follow the order of confirmOptions. An empty list leaves only the title, the
            // message and Close.
            for (option in confirmOptions) {
                Button(
                    onClick = { onSelect(option) },
                    enabled = !viewModel.isSending,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                ) {
                    // option.type may be null; confirmationTypeLabel turns that into the
                    // unknown-method label instead of failing.
                    Text(stringResource(confirmationTypeLabel(option.type)))
                }
            }
            TextButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.contactVerify_close))
            }
        }
    }
}

/** The label of a confirmation method. */
internal fun confirmationTypeLabel(type: ConfirmationTypeEnum?): Int = when (type) {
    // The when is an expression over the enum plus null, so it must be exhaustive. A new enum
    // value stops compilation until it is given a label here.
    ConfirmationTypeEnum.SMS -> R.string.contactVerify_method_sms
    ConfirmationTypeEnum.TELEGRAM -> R.string.contactVerify_method_telegram
    ConfirmationTypeEnum.FLASH_CALL_THEN_SMS -> R.string.contactVerify_method_flashCall
    ConfirmationTypeEnum.EMAIL -> R.string.contactVerify_method_email
    null -> R.string.contactVerify_method_unknown
}
