package com.mirotra.customer.core.auth.viewModel

/**
 * The code entry form of a contact confirmation: the entered code, a message for the user and
 * the error under the code field.
 */
data class VerifyContactState(
    val code: String = "",
    val message: String? = null,
    val errorMessage: String? = null,
)
