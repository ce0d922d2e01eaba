/*
 * Renders the confirmation method picker: a title that names the phone, then one full-width button
 * per option in list order. Each button is labelled through confirmationTypeLabel and passes its
 * item to onSelect. The title switches to the resend wording when either the caller's isResend
 * flag or the view model's isResending() is true.
 */
package com.mirotra.customer.core.auth.view

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeEnum
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem
import com.mirotra.customer.core.auth.viewModel.ResetPasswordViewModel
import com.yumasoft.ypos.sushismile.customer.R

/** Lists the confirmation methods for the phone; a tap passes the chosen one to onSelect. */
@Composable
fun ConfirmationSelector(
    authView: AuthView,
    isResend: Boolean,
    viewModel: ResetPasswordViewModel,
    options: List<ConfirmationTypeItem>,
    phoneNumber: String,
    onSelect: (ConfirmationTypeItem?) -> Unit,
    context: Context,
    activity: FragmentActivity
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        // The phone number is the format argument of whichever title string is chosen, so both
        // strings must take one argument.
        Text(
            stringResource(
                if (isResend || viewModel.isResending()) R.string.auth_confirmation_resend_title else R.string.auth_confirmation_choose_title,
                phoneNumber
            )
        )
        // Options are shown exactly as given, with no filtering or removal of duplicates here. An
        // empty list leaves only the title.
        options.forEach { item ->
            Button(onClick = { onSelect(item) }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text(stringResource(confirmationTypeLabel(item.type)))
            }
        }
    }
}

/** Button label of a confirmation method. */
fun confirmationTypeLabel(type: ConfirmationTypeEnum?): Int = when (type) {
    // EMAIL, TELEGRAM and FLASH_CALL_THEN_SMS each have their own label. Every other value, SMS
    // and null alike, falls through to the SMS label, so an item with a null type still gets
    // button text.
    ConfirmationTypeEnum.EMAIL -> R.string.auth_confirmation_email
    ConfirmationTypeEnum.TELEGRAM -> R.string.auth_confirmation_telegram
    ConfirmationTypeEnum.FLASH_CALL_THEN_SMS -> R.string.auth_confirmation_flash_call
    else -> R.string.auth_confirmation_sms
}
