/*
 * Builds the knowledge base's landing list. One adapter takes two item views, one for categories
 * and one for articles, and each click navigates with the id under the key its destination reads.
 * On the view's lifecycle scope the fragment fetches the root category and then the featured
 * articles in the KusLocalization locale. The list shows the root's child categories followed by
 * the featured articles, and the toolbar title is the root's name. The no-network view depends
 * only on the root fetch, and its retry button rebuilds this destination so the fetches run again.
 */
package com.dranebex.ui.ui.kb.root

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusFragmentKbSubCategoryBinding
import com.dranebex.ui.ui.kb.itemview.KbArticleItemListener
import com.dranebex.ui.ui.kb.itemview.KbCategoryItemListener
import com.dranebex.ui.ui.kb.itemview.KusKbArticleItemView
import com.dranebex.ui.ui.kb.itemview.KusKbCategoryItemView
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show
import com.dranebex.ui.utils.helpers.KusLocalization
import kotlinx.coroutines.launch

/** The knowledge base's home: the root category's children, then the featured articles. */
internal class KusKbRootCategoryFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = KusFragmentKbSubCategoryBinding.inflate(inflater, container, false)
        val kb = DranebexCore.getInstance().kusKbProvider()
        val adapter = KusAdapter.createInstance(
            KusKbCategoryItemView(object : KbCategoryItemListener {
                override fun onClick(category: KusKbCategory) =
                    findNavController().navigate(R.id.action_from_root_to_sub_category, bundleOf("categoryId" to category.id))
            }),
            KusKbArticleItemView(object : KbArticleItemListener {
                override fun onClick(article: KusKbArticle) =
                    findNavController().navigate(R.id.action_from_root_to_article, bundleOf("articleId" to article.id))
            })
        )
        binding.rvSubCategories.adapter = adapter
        // The listener returns true for every item, so any menu id counts as handled, including
        // ids other than close and search.
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.close_chat -> requireActivity().finish()
                R.id.kb_search -> findNavController().navigate(R.id.action_from_root_to_search)
            }
            true
        }
        // The coroutine runs on the view's lifecycle scope, so it is cancelled with the view and
        // never touches a destroyed binding. The two fetches run one after the other, so the
        // featured fetch starts only after the root fetch returns.
        viewLifecycleOwner.lifecycleScope.launch {
            val root = kb.fetchRootCategory(KusLocalization.kbLocale)
            // A failed featured fetch becomes an empty list, so the categories still show.
            val featured = kb.fetchFeaturedArticles(KusLocalization.kbLocale).dataOrNull.orEmpty()
            binding.toolbar.title = root.dataOrNull?.name
            adapter.submitList(root.dataOrNull?.categories.orEmpty() + featured)
            // Only the root result decides this. If the root fetch fails but the featured fetch
            // succeeds, the featured articles are listed and the no-network view is still shown.
            if (root.dataOrNull == null) binding.noNetworkView.root.show() else binding.noNetworkView.root.remove()
        }
        // popUpTo with inclusive true removes the current entry before the same destination is
        // pushed again. The back stack keeps a single copy, and a new view is created that fetches
        // again.
        binding.noNetworkView.retry.setOnClickListener {
            findNavController().navigate(R.id.kus_kb_root_category_dest, null, androidx.navigation.NavOptions.Builder()
                .setPopUpTo(R.id.kus_kb_root_category_dest, true).build())
        }
        return binding.root
    }
}
