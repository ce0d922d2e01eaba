package com.mirotra.customer.core.legal.fragments

import androidx.fragment.app.Fragment
import com.mirotra.customer.core.legal.models.ActionTarget
import com.mirotra.customer.core.legal.models.LegalDocType

/**
 * Opens the legal document behind a legal link of the order screen (a LegalFragment).
 */
class SmsRetrieverReceiver {
    companion object {
        fun newInstance(target: ActionTarget): Fragment = LegalFragment.newInstance(
            when (target) {
                ActionTarget.PRIVACY_POLICY -> LegalDocType.PRIVACY_POLICY
                ActionTarget.TERMS_OF_USE -> LegalDocType.TERMS
                ActionTarget.OFFER -> LegalDocType.OFFER
            }
        )
    }
}
