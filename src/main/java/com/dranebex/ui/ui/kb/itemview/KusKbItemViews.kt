/*
 * Defines the knowledge base list rows: categories, articles and a category's description, each a
 * KusBindingItemView that fills its binding. Category and article rows pass the tapped model to
 * their own one-method listener interface. The description row takes no taps.
 */
package com.dranebex.ui.ui.kb.itemview

import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.ui.R
import com.dranebex.ui.databinding.KusItemKbArticleListBinding
import com.dranebex.ui.databinding.KusItemKbCategoryDescriptionBinding
import com.dranebex.ui.databinding.KusItemKbCategoryBinding
import com.dranebex.ui.ui.chat.itemview.KusBindingItemView

/**
 * Receives the category a row was bound with when that row is tapped.
 */
interface KbCategoryItemListener {
    fun onClick(category: KusKbCategory)
}

/**
 * Receives the tapped article. It is kept apart from the category listener, so one screen can
 * implement both onClick overloads.
 */
interface KbArticleItemListener {
    fun onClick(article: KusKbArticle)
}

/** The description of a category, shown above its contents. */
data class KusKbCategoryDescription(val description: String)

internal class KusKbCategoryItemView(private val listener: KbCategoryItemListener) :
    KusBindingItemView<KusKbCategory, KusItemKbCategoryBinding>(KusKbCategory::class.java, R.layout.kus_item_kb_category, KusItemKbCategoryBinding::inflate) {
    override fun KusItemKbCategoryBinding.bind(model: KusKbCategory) {
        name.text = model.name
        root.setOnClickListener { listener.onClick(model) }
    }
}

/**
 * Uses the same layout and binding as the article rows in chat, but reports taps through
 * KbArticleItemListener.
 */
internal class KusKbArticleItemView(private val listener: KbArticleItemListener) :
    KusBindingItemView<KusKbArticle, KusItemKbArticleListBinding>(KusKbArticle::class.java, R.layout.kus_item_kb_article_list, KusItemKbArticleListBinding::inflate) {
    override fun KusItemKbArticleListBinding.bind(model: KusKbArticle) {
        title.text = model.title
        root.setOnClickListener { listener.onClick(model) }
    }
}

internal class KusKbCategoryDescriptionItemView : KusBindingItemView<KusKbCategoryDescription, KusItemKbCategoryDescriptionBinding>(
    KusKbCategoryDescription::class.java, R.layout.kus_item_kb_category_description, KusItemKbCategoryDescriptionBinding::inflate
) {
    /**
     * Shows text only; no click listener is set.
     */
    override fun KusItemKbCategoryDescriptionBinding.bind(model: KusKbCategoryDescription) {
        description.text = model.description
    }
}
