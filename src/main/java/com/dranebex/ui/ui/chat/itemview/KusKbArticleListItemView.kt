/*
 * Lets KusAdapter show KusKbArticle items by building rows with
 * KusKbArticleListItemViewHolder.from and binding each one with the shared click listener.
 */
package com.dranebex.ui.ui.chat.itemview

import android.view.ViewGroup
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusItemView

internal class KusKbArticleListItemView(
  private val clickListener: KbArticleClickListener
) : KusItemView<KusKbArticle, KusKbArticleListItemViewHolder>(KusKbArticle::class.java) {
  override fun createViewHolder(parent: ViewGroup): KusKbArticleListItemViewHolder {
    return KusKbArticleListItemViewHolder.from(parent)
  }

  override fun bindViewHolder(model: KusKbArticle, viewHolder: KusKbArticleListItemViewHolder) {
    viewHolder.bind(model, clickListener)
  }

  override fun getFeedItemType(): Int {
    // The layout resource id also serves as the view-type number.
    return R.layout.kus_item_kb_article_list
  }

  override fun areItemsTheSame(oldItem: KusKbArticle, newItem: KusKbArticle): Boolean {
    // Items match by articleId alone, so an article whose other fields changed is rebound in
    // place, because equals then reports different contents.
    return oldItem.articleId == newItem.articleId
  }

  override fun areContentsTheSame(oldItem: KusKbArticle, newItem: KusKbArticle): Boolean {
    return oldItem == newItem
  }
}
