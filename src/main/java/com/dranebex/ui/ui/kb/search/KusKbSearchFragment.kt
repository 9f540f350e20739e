/*
 * Searches knowledge-base articles whenever the input text changes and lists page 1, up to
 * PAGE_SIZE articles, in the KusLocalization locale. Before each new search starts, the Job of the
 * previous search is cancelled. The empty view appears only when a non-blank term finds nothing.
 */
package com.dranebex.ui.ui.kb.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusFragmentKbSearchBinding
import com.dranebex.ui.ui.kb.itemview.KbArticleItemListener
import com.dranebex.ui.ui.kb.itemview.KusKbArticleItemView
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show
import com.dranebex.ui.utils.helpers.KusLocalization
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Searches the knowledge base's articles as the customer types; a result opens its article. */
internal class KusKbSearchFragment : Fragment() {
    /**
     * Holds the search in flight so the next text change can cancel it. It is null until the first
     * change.
     */
    private var search: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = KusFragmentKbSearchBinding.inflate(inflater, container, false)
        val adapter = KusAdapter.createInstance(KusKbArticleItemView(object : KbArticleItemListener {
            override fun onClick(article: KusKbArticle) =
                findNavController().navigate(R.id.action_from_search_to_article, bundleOf("articleId" to article.id))
        }))
        binding.results.adapter = adapter
        binding.emptySearchView.emptyTitle.setText(R.string.kus_no_articles)
        binding.emptySearchView.emptyDescription.setText(R.string.kus_search_hint)
        binding.searchInput.doAfterTextChanged { text ->
            search?.cancel()
            search = viewLifecycleOwner.lifecycleScope.launch {
                val term = text.toString()
                val articles = DranebexCore.getInstance().kusKbProvider()
                    .searchArticles(term, 1, PAGE_SIZE, KusLocalization.kbLocale).dataOrNull.orEmpty()
                adapter.submitList(articles)
                // A blank term still runs a search, but the empty view is removed whatever comes
                // back, so an empty list shows no message.
                if (articles.isEmpty() && term.isNotBlank()) binding.emptySearchView.root.show() else binding.emptySearchView.root.remove()
            }
        }
        return binding.root
    }

    companion object {
        /**
         * The number of articles asked for in the single page that is fetched.
         */
        const val PAGE_SIZE = 20
    }
}
