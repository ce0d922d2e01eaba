/*
 * Builds one button for each method in the arguments. A click calls requestCode with the method's
 * number, which starts verification for the presenter's phone and opens code entry. onResume hides
 * the host's bottom button, since these buttons are the only actions on this screen.
 */
package com.mirotra.customer.core.auth.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.mirotra.customer.core.auth.network.dto.ConfirmationTypeItem
import com.mirotra.customer.core.auth.view.confirmationTypeLabel
import com.yumasoft.ypos.sushismile.customer.R

/**
 * The confirmation methods the server offers; the chosen one sends the code.
 */
class ConfirmationTypesFragment : AuthStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.confirmation_types_list)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val types = requireArguments().getSerializable(ARG_TYPES) as? ArrayList<ConfirmationTypeItem> ?: arrayListOf()
        for (item in types) {
            val button = Button(requireContext())
            button.setText(confirmationTypeLabel(item.type))
            button.setOnClickListener { requestCode(item.type.value) }
            // The buttons are full width, stacked in the order the list gives.
            list.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume because earlier steps set the shared bottom button.
        authView.hideBottomButton()
    }

    override fun getScreenName(): String = TAG

    companion object {
        private const val TAG = "ConfirmationTypesFragment"
        private const val ARG_TYPES = "confirmation_types"

        @JvmStatic
        fun newInstance(wasEmail: Boolean, wasPhone: Boolean, confirmationTypes: List<ConfirmationTypeItem>): Fragment =
            ConfirmationTypesFragment().apply {
                arguments = Bundle().apply {
                    putInt("layoutIdArg", R.layout.auth_f_confirmation_types)
                    putBoolean("was_email", wasEmail)
                    putBoolean("was_phone", wasPhone)
                    // The list is copied into an ArrayList, since putSerializable needs a
                    // Serializable value and a plain List type does not guarantee one.
                    putSerializable(ARG_TYPES, ArrayList(confirmationTypes))
                }
            }
    }
}
