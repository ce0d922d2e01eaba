/*
 * Base for the app's screens: onCreateView inflates the layout whose id is passed in the
 * arguments, screenTag defaults to the class's simple name, and the companion offers a
 * keyboard-hiding helper that works from any activity.
 */
package com.mirotra.customer.core.base.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Base of the app's screens. The default view is inflated from the "layoutIdArg" argument.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Subclasses may override either screenTag or getScreenName; by default both give the class's
     * simple name.
     */
    open val screenTag: String
        get() = getScreenName()

    protected open fun getScreenName(): String = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no arguments, or no layout id in them, the id is 0 and no view is returned, so the
        // subclass must build its own.
        val layoutId = arguments?.getInt(LAYOUT_ID_ARG) ?: 0
        return if (layoutId != 0) inflater.inflate(layoutId, container, false) else null
    }

    open fun reload() {
    }

    companion object {
        const val LAYOUT_ID_ARG = "layoutIdArg"

        @JvmStatic
        fun hideKeyboard(activity: Activity) {
            // With nothing focused there is no window token to hide the keyboard from, so the call
            // does nothing.
            val view = activity.currentFocus ?: return
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
