/*
 * Loads a knowledge base article and shows it in a web view. onCreateView creates a
 * KusArticleViewModel with the knowledge base id and the URLs from the arguments, and wires up the
 * toolbar. It then observes the article, the loading error and the open-in-browser event. Last, it
 * asks the view model to open the article by id.
 */
package com.dranebex.ui.ui.kb.articles

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dranebex.core.DranebexCore
import com.dranebex.ui.R
import com.dranebex.ui.databinding.KusFragmentKbArticleBinding
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

/**
 * A knowledge base article: its embedded page, and an action that opens it in the browser. The
 * arguments name it (articleId, or "invalid_page" for the activity's openArticleWithId extra) and
 * may give its knowledge base and its URLs.
 */
internal class KusKbArticleFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments become an empty bundle, so each getString below yields null instead of
        // failing.
        val args = arguments ?: Bundle()
        val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = KusArticleViewModel(
                DranebexCore.getInstance().kusKbProvider(), args.getString("knowledgeBaseId"),
                args.getString("articleUrl"), args.getString("embeddedHtml")
            ) as T
        })[KusArticleViewModel::class.java]
        val binding = KusFragmentKbArticleBinding.inflate(inflater, container, false)
        // Goes through the back dispatcher so any registered back callback runs, as it would on a
        // hardware back press.
        binding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.kb_open_in_browser -> viewModel.openInBrowser()
                R.id.close_chat -> requireActivity().finish()
            }
            // Every menu item counts as handled, including items not listed here.
            true
        }
        viewModel.article.observe(viewLifecycleOwner) { result ->
            result.dataOrNull?.let {
                binding.toolbar.title = it.title
                binding.webView.loadUrl(it.articleEmbeddedUrl)
            }
        }
        viewModel.loadingError.observe(viewLifecycleOwner) {
            if (it) binding.loadingError.show() else binding.loadingError.remove()
        }
        viewModel.openInBrowserEvent.observe(viewLifecycleOwner, KusEventObserver { url ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        })
        // An articleId argument wins unless it is "invalid_page"; then the activity's
        // openArticleWithId extra is used. "42" opens 42. "invalid_page" with the extra "7" opens
        // 7. With neither, the id is null and no article is requested.
        val articleId = args.getString("articleId")?.takeIf { it != "invalid_page" }
            ?: requireActivity().intent.getStringExtra("openArticleWithId")
        articleId?.let { viewModel.openArticleById(it) }
        return binding.root
    }
}
