package com.mirotra.customer.core.auth.models

import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem

/**
 * Keeps the options the app can handle: known types, each once, in server order.
 */
object ConfirmationOptionMapper {
    @JvmStatic
    fun map(options: List<ConfirmationTypeItem>?): List<ConfirmationTypeItem> =
        options.orEmpty().filter { it.type != null }.distinctBy { it.type }
}
