/*
 * Shows one knowledge-base subcategory screen. It takes the category id from the navigation
 * arguments, or from the activity intent extra "openCategoryWithId" when that argument is
 * "invalid_page", and builds a view model with it. Its live data then fills a list and a set of
 * status views. onCreateView must run before the other methods because it sets viewModel and
 * _binding, and onViewCreated then sets up the toolbar, the adapter and the observers. Every
 * observer is tied to viewLifecycleOwner, so none runs after onDestroyView clears the binding.
 */
package com.dranebex.ui.ui.kb.subcategory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.DividerItemDecoration
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusFragmentKbSubCategoryBinding
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.ui.kb.itemview.KbArticleItemListener
import com.dranebex.ui.ui.kb.itemview.KbCategoryItemListener
import com.dranebex.ui.ui.kb.itemview.KusKbArticleItemView
import com.dranebex.ui.ui.kb.itemview.KusKbCategoryDescription
import com.dranebex.ui.ui.kb.itemview.KusKbCategoryDescriptionItemView
import com.dranebex.ui.ui.kb.itemview.KusKbCategoryItemView
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

class KusKbSubCategoryFragment : Fragment() {

    private var _binding: KusFragmentKbSubCategoryBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Stays null when the fragment was opened without arguments, because the exception from
     * navArgs is swallowed below.
     */
    private var safeArgs: KusKbSubCategoryFragmentArgs? = null

    /**
     * Null only before onCreateView; the calls on it use ?. and so do nothing in that case.
     */
    private var viewModel: KusKbSubCategoryViewModel? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val kusKbProvider = DranebexCore.getInstance().kusKbProvider()
        val kusChatProvider = DranebexCore.getInstance().kusChatProvider()
        try {
            safeArgs = navArgs<KusKbSubCategoryFragmentArgs>().value
        } catch (e: IllegalStateException) {
            //Catch exception if args not passed
        }
        val intentExtras = requireActivity().intent.extras
        // Example: if categoryId is "invalid_page", the id comes from the intent extra. If it is
        // "42", then "42" is used. If safeArgs is null, the comparison is false and the id is
        // null, which the factory call below turns back into "invalid_page".
        val subCategoryId = if (safeArgs?.categoryId == "invalid_page") intentExtras?.getString("openCategoryWithId")
        else safeArgs?.categoryId

        // The provider is scoped to this fragment, so when the view is recreated the same view
        // model is returned and the factory's id is used only the first time.
        viewModel = ViewModelProvider(this, KusKbSubCategoryViewModelFactory(subCategoryId ?: "invalid_page", kusKbProvider, kusChatProvider,
                KusUiServiceLocator.provideNetworkLiveData(requireContext()))).get(KusKbSubCategoryViewModel::class.java)
        _binding = KusFragmentKbSubCategoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAppBar()
        setupAdapter()
        setupObservers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setupAdapter() {
        // One adapter serves three row types: category rows, article rows and the category
        // description header.
        val adapter = KusAdapter.createInstance(
                KusKbCategoryItemView(object : KbCategoryItemListener {
                    override fun onClick(category: KusKbCategory) {
                        try {
                            // Navigation errors, such as an action that the current destination
                            // lacks, are logged instead of crashing the click.
                            findNavController().navigate(KusKbSubCategoryFragmentDirections.actionFromSubCategoryToSubCategory(category.id))
                        } catch (e: Exception) {
                            KusLog.kusLogInfo("Error while navigating to sub category from sub category", e)
                        }
                    }
                }),
                KusKbArticleItemView(object : KbArticleItemListener {
                    override fun onClick(article: KusKbArticle) {
                        try {
                            // When the article has no id, the return exits onClick without
                            // navigating.
                            findNavController().navigate(KusKbSubCategoryFragmentDirections.actionFromSubCategoryToArticle(article.id ?: return))
                        } catch (e: Exception) {
                            KusLog.kusLogInfo("Error while navigating to article from subcategory", e)
                        }
                    }
                }),
                KusKbCategoryDescriptionItemView()
        )
        binding.rvSubCategories.addItemDecoration(
                DividerItemDecoration(context, LinearLayout.VERTICAL)
        )

        binding.rvSubCategories.adapter = adapter

        // Each emission rebuilds the whole list in a fixed order: the description first, then the
        // subcategories, then the articles. A description of "  " trims to blank and is left out.
        viewModel?.subCategoriesUiData?.observe(viewLifecycleOwner, Observer {
            binding.toolbar.title = it.title
            val items = mutableListOf<Any>()
            val categoryDescription = it.categoryDescription?.trim()
            if (!categoryDescription.isNullOrBlank()) {
                items.add(KusKbCategoryDescription(categoryDescription))
            }
            it.subCategories?.let { subCategories -> items.addAll(subCategories) }
            it.articles?.let { articles -> items.addAll(articles) }
            adapter.submitList(items)
        })
    }

    private fun setupObservers() {
        // When there is no result, the empty view shows the no-articles title and hides its
        // description line.
        viewModel?.noResult?.observe(viewLifecycleOwner, Observer {
            if (it) {
                binding.emptySearchView.root.show()
                binding.emptySearchView.emptyTitle.text = getString(R.string.kus_no_articles)
                binding.emptySearchView.emptyDescription.remove()
            } else binding.emptySearchView.root.remove()
        })

        viewModel?.networkError?.observe(viewLifecycleOwner, Observer {
            if (it) {
                binding.noNetworkView.root.show()
            } else binding.noNetworkView.root.remove()
        })

        viewModel?.networkConnected?.observe(viewLifecycleOwner, Observer {
            if (it) {
                binding.offlineBanner.root.remove()
            } else {
                binding.offlineBanner.root.show()
            }
        })

        // Fetches the category again when the event value is true, for example after the network
        // comes back.
        viewModel?.tryReconnect?.observe(viewLifecycleOwner, KusEventObserver {
            if (it) {
                viewModel?.fetchCategoryById()
            }
        })

        viewModel?.dranebexBranding?.observe(viewLifecycleOwner, Observer {
            if (it) binding.dranebexWatermark.show()
            else binding.dranebexWatermark.remove()
        })
    }

    private fun setupAppBar() {
        val navController = findNavController()
        // Top-level destinations come from the whole graph, and no drawer is attached. When
        // navigateUp cannot go up, the fallback returns false.
        val appBarConfiguration = AppBarConfiguration.Builder(navController.graph)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()
        binding.toolbar.setupWithNavController(navController, appBarConfiguration)
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.close_chat -> requireActivity().finish()
                R.id.kb_search -> {
                    try {
                        findNavController().navigate(KusKbSubCategoryFragmentDirections.actionFromSubCategoryToSearch())
                    } catch (e: Exception) {
                        KusLog.kusLogInfo("Error while navigating to search from subcategory", e)
                    }
                }
            }
            // Returns true for every item id, including ones not matched above, so each click is
            // reported as handled.
            return@setOnMenuItemClickListener true
        }
    }
}
