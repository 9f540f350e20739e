/*
 * Adapts chat template models to rows of the chat feed. Quick replies and article-list messages go
 * through KusItemView with their own view holders. List-template actions and the satisfaction
 * rating go through KusBindingItemView, which hands the generated binding to a bind extension.
 * Each row forwards taps to the listener given to its constructor. The binds shown here set a
 * fresh click listener every time, so a recycled row reports the model it now shows. The
 * satisfaction row decides on each tap whether to submit a rating, reopen the follow-up answers or
 * do nothing, using the rating, lock and follow-up flags of the model it was bound with.
 */
package com.dranebex.ui.ui.chat.itemview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.core.models.chat.KusKObjectAction
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusItemView
import com.dranebex.ui.databinding.KusItemKbArticleListBinding
import com.dranebex.ui.databinding.KusItemKobjectActionBinding
import com.dranebex.ui.databinding.KusItemSatisfactionRatingBinding
import com.dranebex.ui.model.KusQuickReply
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.model.KusUIChatSatisfaction
import com.dranebex.ui.model.QuickReplyClickListener
import com.dranebex.ui.model.SatisfactionRatingItemListener
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

/**
 * Shows a message's quick replies. Creating and binding the row are handed to
 * KusQuickReplyItemViewHolder, which receives the listener on every bind.
 */
internal class KusQuickReplyItemView(private val listener: QuickReplyClickListener) :
    KusItemView<KusQuickReply, KusQuickReplyItemViewHolder>(KusQuickReply::class.java) {
    override fun createViewHolder(parent: ViewGroup) = KusQuickReplyItemViewHolder.from(parent)

    override fun bindViewHolder(model: KusQuickReply, viewHolder: KusQuickReplyItemViewHolder) = viewHolder.bind(model, listener)

    override fun getFeedItemType() = R.layout.kus_item_quick_reply

    /**
     * An old and a new quick reply count as one item when their message ids match.
     * areContentsTheSame then compares the whole model, so a change in any field makes the row
     * rebind.
     */
    override fun areItemsTheSame(oldItem: KusQuickReply, newItem: KusQuickReply) = oldItem.messageId == newItem.messageId

    override fun areContentsTheSame(oldItem: KusQuickReply, newItem: KusQuickReply) = oldItem == newItem
}

/** A row of a list template: its title and value; a tap chooses it. */
internal class KusKObjectActionItemView(private val listener: QuickReplyClickListener) :
    KusBindingItemView<KusKObjectAction, KusItemKobjectActionBinding>(
        KusKObjectAction::class.java, R.layout.kus_item_kobject_action, KusItemKobjectActionBinding::inflate
    ) {
    override fun KusItemKobjectActionBinding.bind(model: KusKObjectAction) {
        actionTitle.text = model.displayText
        actionDescription.text = model.value
        // The whole action goes to the listener, not just its value.
        root.setOnClickListener { listener.kObjectActionSelected(model) }
    }
}

/**
 * Shows a chat message that carries a list of articles. As with quick replies, the holder builds
 * the row and gets the listener on each bind.
 */
internal class KusKbArticleChatMessageItemView(private val listener: KbArticleClickListener) :
    KusItemView<KusUIChatMessage.KbArticleListChatMessage, KusKbArticleChatMessageItemViewHolder>(
        KusUIChatMessage.KbArticleListChatMessage::class.java
    ) {
    override fun createViewHolder(parent: ViewGroup) = KusKbArticleChatMessageItemViewHolder.from(parent)

    override fun bindViewHolder(model: KusUIChatMessage.KbArticleListChatMessage, viewHolder: KusKbArticleChatMessageItemViewHolder) =
        viewHolder.bind(model, listener)

    override fun getFeedItemType() = R.layout.kus_item_kb_article_chat_message

    override fun areItemsTheSame(oldItem: KusUIChatMessage.KbArticleListChatMessage, newItem: KusUIChatMessage.KbArticleListChatMessage) =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: KusUIChatMessage.KbArticleListChatMessage, newItem: KusUIChatMessage.KbArticleListChatMessage) =
        oldItem == newItem
}

/** An article suggested in the chat: its title; a tap opens it. */
internal class KusKbArticleListItemViewHolder private constructor(val binding: KusItemKbArticleListBinding) :
    RecyclerView.ViewHolder(binding.root) {
    /**
     * The listener is set again on every bind; otherwise a recycled holder would report the
     * article it showed before.
     */
    fun bind(article: KusKbArticle, listener: KbArticleClickListener) {
        binding.title.text = article.title
        binding.root.setOnClickListener { listener.kbArticleClicked(article) }
    }

    companion object {
        /**
         * The row is inflated against the parent for its layout params but not attached, because
         * RecyclerView adds the view itself.
         */
        fun from(parent: ViewGroup) =
            KusKbArticleListItemViewHolder(KusItemKbArticleListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}

/**
 * The satisfaction rating: the form's prompt over five ratings, the chosen one selected. While unlocked a rating is
 * submitted; tapping the chosen one again changes the answers to the follow-up questions (read
 * only once locked).
 */
internal class KusChatSatisfactionItemView(private val listener: SatisfactionRatingItemListener) :
    KusBindingItemView<KusUIChatSatisfaction, KusItemSatisfactionRatingBinding>(
        KusUIChatSatisfaction::class.java, R.layout.kus_item_satisfaction_rating, KusItemSatisfactionRatingBinding::inflate
    ) {
    override fun KusItemSatisfactionRatingBinding.bind(model: KusUIChatSatisfaction) {
        // The prompt is looked up by id and may be missing from the layout, in which case this
        // step is skipped. A null or blank prompt takes the view out.
        root.findViewById<TextView>(R.id.rating_prompt)?.apply {
            text = model.prompt
            if (model.prompt.isNullOrBlank()) remove() else show()
        }
        // The five views are listed in order, so index 0 is rating 1 and index 4 is rating 5.
        listOf(ivRating1, ivRating2, ivRating3, ivRating4, ivRating5).forEachIndexed { index, view ->
            val rating = index + 1
            // Only the view that matches the chosen rating is selected. When the rating is none of
            // 1 to 5, no view is selected.
            view.isSelected = rating == model.rating
            // The tap reads the model captured at bind time, so a later change of rating or lock
            // takes effect only after the row is rebound.
            view.setOnClickListener {
                // The first matching branch wins. Say rating 4 is chosen and there is a follow-up
                // question: tapping 4 reopens the follow-up answers even when the row is locked,
                // passing isLocked along. Tapping 2 submits 2 only while unlocked; a locked row
                // ignores it. Without a follow-up question, tapping the chosen 4 submits it again
                // while unlocked.
                when {
                    rating == model.rating && model.hasFollowupQuestion -> listener.changeFeedbackClicked(model, model.isLocked)
                    !model.isLocked -> listener.onRatingClicked(rating, model)
                }
            }
        }
    }
}
