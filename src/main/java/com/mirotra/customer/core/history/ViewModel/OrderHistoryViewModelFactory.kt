package com.mirotra.customer.core.history.ViewModel

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates the HistoryViewModel, which needs the hosting activity (for opening a repeated order).
 */
class OrderHistoryViewModelFactory(private val context: Context, private val activity: FragmentActivity) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = HistoryViewModel(context, activity) as T
}
