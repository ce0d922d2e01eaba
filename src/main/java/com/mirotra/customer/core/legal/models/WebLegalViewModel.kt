/*
 * Holds Compose state for a legal text screen, fetching the text on the IO dispatcher each time
 * loadLegalInfo is called and exposing either the text or a failure flag.
 */
package com.mirotra.customer.core.legal.models

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirotra.customer.core.common.helpers.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebLegalViewModel(
    private val repository: LegalInfoRepository,
) : ViewModel() {

    /**
     * Starts empty, so nothing shows until a successful load sets it.
     */
    var text by mutableStateOf("")
        private set

    /**
     * Unlike text, this can be set from outside, and a successful load never sets it back to
     * false.
     */
    var loadFailed by mutableStateOf(false)

    fun loadLegalInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            // A failed fetch falls through to the non-success branch below
            val result = try {
                repository.fetch()
            } catch (e: Exception) {
                Logger.error(e.message)
                loadFailed = true
                Unit
            }
            if (result is Result.Success) {
                text = result.data as String
            } else {
                loadFailed = true
            }
        }
    }
}
