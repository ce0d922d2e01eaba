/*
 * Collects a phone number, checks it with libphonenumber against the region chosen in the country
 * code picker, and hands it to the presenter in E.164 form. The picker and the input both start on
 * the configured default region, and the input follows each code picked afterwards. The undimmed
 * background and the Continue button are set on resume, and again when the back stack empties
 * while this screen is resumed. Terms and privacy links open the legal documents through the
 * presenter.
 */
package com.mirotra.customer.core.auth.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.common.views.CountryCodePicker
import com.mirotra.customer.core.common.views.PhoneInputEditText
import com.mirotra.customer.core.legal.models.LegalDocType
import com.yumasoft.ypos.sushismile.customer.R

/**
 * First sign-in step: the phone number (country code picker + number) and the legal links.
 * Continue hands the number in E.164 form to the presenter.
 */
class StartFragment : AuthStepFragment() {

    private lateinit var picker: CountryCodePicker
    private lateinit var phoneInput: PhoneInputEditText
    private lateinit var phoneLayout: TextInputLayout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        picker = view.findViewById(R.id.start_countryCodePicker)
        phoneInput = view.findViewById(R.id.start_phoneInput)
        phoneLayout = view.findViewById(R.id.start_phoneInputLayout)
        // The same config region is given to both views, so the picker and the input agree before
        // the user picks anything.
        val region = Application.getInstance().getConfig().getDefaultRegion()
        picker.setCodeByCca2(region)
        phoneInput.setRegion(region)
        picker.setOnCodePickedListener { info -> phoneInput.setRegion(info.region) }
        view.findViewById<TextView>(R.id.start_terms).setOnClickListener { authPresenter.showLegal(LegalDocType.TERMS) }
        view.findViewById<TextView>(R.id.start_privacy).setOnClickListener { authPresenter.showLegal(LegalDocType.PRIVACY_POLICY) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back from a screen added over this one (PinFragment, ConfirmationTypesFragment) does not resume it.
        parentFragmentManager.addOnBackStackChangedListener { if (isResumed && parentFragmentManager.backStackEntryCount == 0) showButton() }
    }

    override fun onResume() {
        super.onResume()
        showButton()
    }

    /**
     * Called from onResume and from the back stack listener; the dim is cleared because
     * PinFragment sets it over this screen.
     */
    private fun showButton() {
        authView.setDimBackground(false)
        authView.setBottomButton(getString(R.string.auth_continue)) { submit() }
    }

    private fun submit() {
        // Null text becomes an empty string, and surrounding spaces are trimmed before the empty
        // check.
        val text = phoneInput.text?.toString()?.trim().orEmpty()
        if (text.isEmpty()) {
            phoneLayout.error = getString(R.string.cannot_be_empty)
            return
        }
        try {
            val util = PhoneNumberUtil.getInstance()
            // The picked region is only the default for numbers typed without a leading plus.
            // Example: region "GB" and "07911 123456" parse as +44 7911 123456, while "+49…" keeps
            // Germany.
            val number = util.parse(text, picker.pickedCallingCode.region)
            // parse accepts digit strings of any plausible shape, so isValidNumber also checks
            // length and prefixes for the region.
            if (!util.isValidNumber(number)) {
                phoneLayout.error = getString(R.string.phone_not_valid)
                return
            }
            phoneLayout.error = null
            // E.164 is a plus sign followed by digits with no spaces, e.g. +447911123456.
            authPresenter.onPhoneEntered(util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164))
        } catch (e: NumberParseException) {
            // Text that cannot be read as a number at all, e.g. letters only or too few digits,
            // lands here with the same message as an invalid number.
            phoneLayout.error = getString(R.string.phone_not_valid)
        }
    }

    override fun getScreenName(): String = TAG

    companion object {
        private const val TAG = "StartFragment"

        @JvmStatic
        fun newInstance(): Fragment = StartFragment().apply {
            arguments = Bundle().apply { putInt("layoutIdArg", R.layout.auth_f_start) }
        }
    }
}
