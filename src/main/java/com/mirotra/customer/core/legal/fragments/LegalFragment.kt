/*
 * Shows one legal document. The document type is read from the arguments on every access, and the
 * view model is created once with a LegalInfoRepository for that type. onViewCreated starts
 * loading while the view model has no text. It then hosts a Compose tree that shows the document
 * as plain text converted from HTML, a failure message, or a spinner. newInstance builds the
 * arguments: the type name, plus a layout id under layoutIdArg.
 */
package com.mirotra.customer.core.legal.fragments

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.mirotra.customer.core.base.fragments.BaseFragment
import com.mirotra.customer.core.legal.models.ActionTarget
import com.mirotra.customer.core.legal.models.LegalDocType
import com.mirotra.customer.core.legal.models.LegalInfoRepository
import com.mirotra.customer.core.legal.models.WebLegalViewModel
import com.yumasoft.ypos.sushismile.customer.R

/**
 * Shows one legal document loaded from the server.
 */
class LegalFragment : BaseFragment() {

    /**
     * A missing argument falls back to TERMS; a name that matches no constant makes valueOf throw
     * IllegalArgumentException.
     */
    private val docType: LegalDocType
        get() = LegalDocType.valueOf(requireArguments().getString(ARG_TYPE) ?: LegalDocType.TERMS.name)

    /**
     * The factory runs only when this fragment has no WebLegalViewModel yet, so the repository's
     * type is fixed at first creation.
     */
    private val viewModel: WebLegalViewModel by viewModels {
        object : ViewModelProvider.Factory {
            /**
             * The cast is unchecked because the factory ignores modelClass and always returns a
             * WebLegalViewModel.
             */
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = WebLegalViewModel(LegalInfoRepository(docType)) as T
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A retained view model that already has text is not reloaded when the view is recreated.
        // After a failed load the text is still empty, so a recreated view tries again.
        if (viewModel.text.isEmpty()) {
            viewModel.loadLegalInfo()
        }
        view.findViewById<ComposeView>(R.id.legal_compose).apply {
            // Disposes the composition with the fragment's view lifecycle rather than the
            // fragment's own.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    // Text wins over loadFailed, and the spinner shows while neither is set.
                    when {
                        // fromHtml parses the markup and toString keeps only the characters, so
                        // tags are removed and links and styling are lost.
                        viewModel.text.isNotEmpty() -> Text(
                            HtmlCompat.fromHtml(viewModel.text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString(),
                            modifier = Modifier.verticalScroll(rememberScrollState())
                        )
                        viewModel.loadFailed -> Text(stringResource(R.string.legal_load_failed))
                        else -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    }
                }
            }
        }
    }

    override fun getScreenName(): String = TAG

    companion object FACTORY {
        private const val TAG = "LegalFragment"
        private const val ARG_TYPE = "legal_doc_type"

        @JvmStatic
        fun newInstance(type: LegalDocType): LegalFragment = LegalFragment().apply {
            arguments = Bundle().apply {
                // The layout id travels in the arguments under layoutIdArg next to the document
                // type.
                putInt("layoutIdArg", R.layout.legal_f)
                putString(ARG_TYPE, type.name)
            }
        }

        /** The legal document behind a legal link of the order screen. */
        @JvmStatic
        fun newInstance(target: ActionTarget): LegalFragment = newInstance(
            when (target) {
                // The when is an expression over the enum, so a new ActionTarget constant will not
                // compile until it is mapped here.
                ActionTarget.PRIVACY_POLICY -> LegalDocType.PRIVACY_POLICY
                ActionTarget.TERMS_OF_USE -> LegalDocType.TERMS
                ActionTarget.OFFER -> LegalDocType.OFFER
            }
        )
    }
}
