/*
 * Fills one chat row that lists knowledge-base articles, filling a message text, an optional
 * timestamp with AI label, an agent avatar and a nested list of articles. The nested list is
 * driven by a KusAdapter built from KusKbArticleListItemView, which passes the same click listener
 * down to each article row. Holders are built through from() and then filled by bind() each time
 * the RecyclerView shows a message.
 */
package com.dranebex.ui.ui.chat.itemview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusItemKbArticleChatMessageBinding
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.utils.extensions.asMessageTimestampText
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

internal class KusKbArticleChatMessageItemViewHolder private constructor(
  val binding: KusItemKbArticleChatMessageBinding
) : RecyclerView.ViewHolder(binding.root) {
  fun bind(data: KusUIChatMessage.KbArticleListChatMessage, clickListener: KbArticleClickListener) {
    binding.run {
      tvMessage.text = data.message
      // The timestamp and AI label appear only when createdAt is set, and the label needs
      // isAiResponse to be exactly true, so null counts as false.
      data.createdAt?.let { createdAt ->
        show(tvTimestamp)
        tvTimestamp.text = createdAt.asMessageTimestampText(itemView.context)
        if (data.isAiResponse == true) {
          show(textAiGenerated)
        } else {
          remove(textAiGenerated)
        }
      } ?: run {
        // With no createdAt, both the timestamp and the AI label are removed.
        remove(tvTimestamp)
        remove(textAiGenerated)
      }
      data.user?.run {
        agentAvatar.setAvatarView(displayName, avatarUrl)
      }
      if (data.articles.isNullOrEmpty().not()) {
        show(rvArticles)
        // A new adapter is created on every bind, so the nested list is rebuilt for each message
        // instead of being reused.
        val adapter = KusAdapter.createInstance(KusKbArticleListItemView(clickListener))
        rvArticles.adapter = adapter
        adapter.submitList(data.articles)
      } else {
        remove(rvArticles)
      }
    }
  }

  companion object {
    fun from(parent: ViewGroup): KusKbArticleChatMessageItemViewHolder {
      val inflater = LayoutInflater.from(parent.context)
      val binding =
        KusItemKbArticleChatMessageBinding.inflate(inflater, parent, false)
      return KusKbArticleChatMessageItemViewHolder(binding)
    }
  }
}
