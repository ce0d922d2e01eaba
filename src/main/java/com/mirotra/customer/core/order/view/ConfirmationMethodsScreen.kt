/*
 * Compose UI for entering a verification code: ConfirmationMethodsScreen fills the shared
 * CodeEntry form with its SMS message and a resend button, and CodeEntry renders the code field,
 * error text and the confirm and back buttons from the view model's form state. Both hand the view
 * model the activity found by hostActivity rather than the raw composition context. Typing updates
 * the code in the view model, and onClose is called only with true and only after a successful
 * verification.
 */
package com.mirotra.customer.core.order.view

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.mirotra.customer.core.order.viewModel.VerifyContactViewModel
import com.yumasoft.ypos.sushismile.customer.R

/**
 * Entry of the code sent by SMS. Confirm checks the code and on success calls onClose(true);
 * Resend asks for a new code.
 */
@Composable
fun ConfirmationMethodsScreen(
    onClose: (Boolean) -> Unit,
    viewModel: VerifyContactViewModel,
    onBack: () -> Unit,
) {
    // LocalContext can be a wrapper around the activity, so it is unwrapped once here and the same
    // context is used for both the form and the resend call.
    val context = LocalContext.current.hostActivity()
    CodeEntry(
        message = stringResource(R.string.contactVerify_sms_sent, viewModel.defaultPhone),
        viewModel = viewModel,
        context = context,
        onClose = onClose,
        onBack = onBack,
    ) {
        // Calls stopResending before asking for a new code; the button stays disabled while
        // isSending is true.
        TextButton(
            onClick = {
                viewModel.stopResending()
                viewModel.requestConfirmationForContact(context)
            },
            enabled = !viewModel.isSending,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.contactVerify_button_requestNewPIN))
        }
    }
}

@Composable
internal fun CodeEntry(
    message: String,
    viewModel: VerifyContactViewModel,
    context: Context,
    onClose: (Boolean) -> Unit,
    onBack: () -> Unit,
    extraAction: @Composable () -> Unit,
) {
    // Each new form state from the flow recomposes the form.
    val formState by viewModel.formStateFlow.collectAsState()
    Surface(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        shape = MaterialTheme.shapes.medium,
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(stringResource(R.string.contactVerify_title), style = MaterialTheme.typography.titleLarge)
            Text(message, modifier = Modifier.padding(vertical = 8.dp))
            // Only digits reach the view model, so pasting 12-34 stores 1234; the field shows its
            // error look whenever the form state carries an error message.
            OutlinedTextField(
                value = formState.code,
                onValueChange = { viewModel.updateCode(it.filter(Char::isDigit)) },
                label = { Text(stringResource(R.string.contactVerify_code_label)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                isError = formState.errorMessage != null,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            formState.errorMessage?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
            }
            // Confirm is enabled only for a non-empty code; a failed verification leaves the
            // screen open and calls nothing here.
            Button(
                onClick = {
                    viewModel.verifyCode(context, formState.code) { verified -> if (verified) onClose(true) }
                },
                enabled = formState.code.isNotEmpty(),
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            ) {
                Text(stringResource(R.string.contactVerify_button_confirm))
            }
            // Caller-supplied slot placed between confirm and back; the SMS screen puts its resend
            // button here.
            extraAction()
            TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.contactVerify_back))
            }
        }
    }
}

/**
 * Walks the baseContext chain until it finds a FragmentActivity or a context that is not a
 * wrapper. A theme wrapper around the activity yields the activity, and a chain that ends without
 * one, such as an application context, returns the original receiver instead.
 */
internal fun Context.hostActivity(): Context {
    var current: Context = this
    while (current !is FragmentActivity && current is ContextWrapper) {
        current = current.baseContext
    }
    return if (current is FragmentActivity) current else this
}
