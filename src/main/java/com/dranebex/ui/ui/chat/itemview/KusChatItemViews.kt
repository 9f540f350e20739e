/*
 * Binds chat list rows over view bindings. KusBindingItemView supplies holder creation, binding,
 * the feed item type and item equality for one model class. Each subclass fills its own binding:
 * own and agent messages with timestamp and attachment, system event lines, the ended and typing
 * notices, and the deleted and merged notices with their action buttons. Clicks go out through the
 * listener interfaces declared here or through ChatMessageItemListener.
 */
package com.dranebex.ui.ui.chat.itemview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusItemView
import com.dranebex.ui.databinding.KusItemChatAttachmentBinding
import com.dranebex.ui.databinding.KusItemChatNoticeBinding
import com.dranebex.ui.databinding.KusItemOtherChatMessageBinding
import com.dranebex.ui.databinding.KusItemSelfChatMessageBinding
import com.dranebex.ui.databinding.KusItemTextBinding
import com.dranebex.ui.model.ChatMessageItemListener
import com.dranebex.ui.model.KusUIChatDeletedEvent
import com.dranebex.ui.model.KusUIChatEndedEvent
import com.dranebex.ui.model.KusUIChatMergedEvent
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.model.KusUITypingIndicator
import com.dranebex.ui.utils.extensions.asMessageTimestampText
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

internal interface KbArticleClickListener {
    fun kbArticleClicked(data: KusKbArticle)
}

internal interface KusOpenMergedConversationClickListener {
    fun openMergedConversation(view: View, conversationId: String)
}

internal interface KusOpenNewConversationClickListener {
    fun openNewConversation()
}

/** A holder of any binding. */
internal class KusBindingHolder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

/** An item view over one binding, whose items are the same when equal. */
internal abstract class KusBindingItemView<M : Any, B : ViewBinding>(
    modelClass: Class<M>,
    private val type: Int,
    private val inflate: (LayoutInflater, ViewGroup, Boolean) -> B,
) : KusItemView<M, KusBindingHolder<B>>(modelClass) {
    /**
     * Inflated without attaching to the parent; the RecyclerView adds the view itself.
     */
    override fun createViewHolder(parent: ViewGroup) = KusBindingHolder(inflate(LayoutInflater.from(parent.context), parent, false))

    override fun bindViewHolder(model: M, viewHolder: KusBindingHolder<B>) = viewHolder.binding.bind(model)

    abstract fun B.bind(model: M)

    /**
     * The type id passed in, a layout or id resource, tells the kinds of items apart.
     */
    override fun getFeedItemType() = type

    /**
     * By default identity is equality; the message views override it to compare ids.
     */
    override fun areItemsTheSame(oldItem: M, newItem: M) = oldItem == newItem

    override fun areContentsTheSame(oldItem: M, newItem: M) = oldItem == newItem
}

/** The attachment of a message: an image opens large, any other file opens with an app. */
private fun KusItemChatAttachmentBinding.bind(message: KusUIChatMessage, listener: ChatMessageItemListener) {
    // A message without an attachment hides the whole block, so a recycled row doesn't keep
    // showing an earlier file.
    val attachment = message.attachment ?: return root.remove()
    root.show()
    attachmentName.text = attachment.name
    // Only an image with a link is loaded; for example, "image/png" without a link is shown as a
    // plain file.
    if (attachment.contentType?.startsWith("image/") == true && attachment.link != null) {
        attachmentImage.show()
        Glide.with(attachmentImage).load(attachment.link).into(attachmentImage)
        root.setOnClickListener { listener.onImageClicked(attachment.link) }
    } else {
        attachmentImage.remove()
        root.setOnClickListener { listener.onAttachmentClicked(message) }
    }
}

private fun android.widget.TextView.showTime(time: Long?) {
    // A null time hides the view.
    text = time?.asMessageTimestampText(context)
    if (time == null) remove() else show()
}

internal class KusSelfChatMessageItemView(private val listener: ChatMessageItemListener) :
    KusBindingItemView<KusUIChatMessage.SelfChatMessage, KusItemSelfChatMessageBinding>(
        KusUIChatMessage.SelfChatMessage::class.java, R.layout.kus_item_self_chat_message, KusItemSelfChatMessageBinding::inflate
    ) {
    override fun KusItemSelfChatMessageBinding.bind(model: KusUIChatMessage.SelfChatMessage) {
        tvMessageSelf.text = model.message
        // Returning true consumes the long click.
        tvMessageSelf.setOnLongClickListener { listener.onTextLongClicked(model.message); true }
        tvTimestamp.showTime(model.createdAt)
        attachmentLayout.bind(model, listener)
        // Toggled both ways because rows are recycled.
        if (model.error) tvErrorMessage.show() else tvErrorMessage.remove()
        tvErrorMessage.setOnClickListener { listener.onRetryClicked(model) }
    }

    /**
     * Pending messages have a localId and no server id, so they match by localId; messages from
     * the server match by id.
     */
    override fun areItemsTheSame(oldItem: KusUIChatMessage.SelfChatMessage, newItem: KusUIChatMessage.SelfChatMessage) =
        (oldItem.localId ?: oldItem.id) == (newItem.localId ?: newItem.id)
}

internal class KusOtherChatMessageItemView(private val listener: ChatMessageItemListener, private val owner: LifecycleOwner) :
    KusBindingItemView<KusUIChatMessage.OtherChatMessage, KusItemOtherChatMessageBinding>(
        KusUIChatMessage.OtherChatMessage::class.java, R.layout.kus_item_other_chat_message, KusItemOtherChatMessageBinding::inflate
    ) {
    override fun KusItemOtherChatMessageBinding.bind(model: KusUIChatMessage.OtherChatMessage) {
        agentAvatar.setAvatarView(model.user?.displayName, model.user?.avatarUrl)
        tvMessage.text = model.message
        tvMessage.setOnLongClickListener { listener.onTextLongClicked(model.message); true }
        tvTimestamp.showTime(model.createdAt)
        // Shown only when isAiResponse is true; null hides it.
        if (model.isAiResponse == true) textAiGenerated.show() else textAiGenerated.remove()
        attachmentLayout.bind(model, listener)
    }

    override fun areItemsTheSame(oldItem: KusUIChatMessage.OtherChatMessage, newItem: KusUIChatMessage.OtherChatMessage) =
        oldItem.id == newItem.id
}

internal class KusChatEventItemView : KusBindingItemView<KusUIChatMessage.EventMessage, KusItemTextBinding>(
    KusUIChatMessage.EventMessage::class.java, R.id.kus_item_event_type, KusItemTextBinding::inflate
) {
    override fun KusItemTextBinding.bind(model: KusUIChatMessage.EventMessage) {
        textView.text = model.message
    }
}

internal class KusChatEndedItemView : KusBindingItemView<KusUIChatEndedEvent, KusItemTextBinding>(
    KusUIChatEndedEvent::class.java, R.id.kus_item_ended_type, KusItemTextBinding::inflate
) {
    override fun KusItemTextBinding.bind(model: KusUIChatEndedEvent) = textView.setText(R.string.kus_conversation_ended)
}

internal class KusTypingIndicatorItemView : KusBindingItemView<KusUITypingIndicator, KusItemTextBinding>(
    KusUITypingIndicator::class.java, R.id.kus_item_typing_type, KusItemTextBinding::inflate
) {
    override fun KusItemTextBinding.bind(model: KusUITypingIndicator) {
        // Uses an empty name when there is no user.
        textView.text = root.context.getString(R.string.kus_typing, model.user?.displayName.orEmpty())
    }
}

internal class KusChatDeletedItemView(private val listener: KusOpenNewConversationClickListener) :
    KusBindingItemView<KusUIChatDeletedEvent, KusItemChatNoticeBinding>(
        KusUIChatDeletedEvent::class.java, R.id.kus_item_deleted_type, KusItemChatNoticeBinding::inflate
    ) {
    override fun KusItemChatNoticeBinding.bind(model: KusUIChatDeletedEvent) {
        notice.setText(R.string.kus_conversation_deleted)
        action.setText(R.string.kus_new_conversation)
        action.setOnClickListener { listener.openNewConversation() }
    }
}

internal class KusChatMergedItemView(private val listener: KusOpenMergedConversationClickListener) :
    KusBindingItemView<KusUIChatMergedEvent, KusItemChatNoticeBinding>(
        KusUIChatMergedEvent::class.java, R.id.kus_item_merged_type, KusItemChatNoticeBinding::inflate
    ) {
    override fun KusItemChatNoticeBinding.bind(model: KusUIChatMergedEvent) {
        notice.setText(R.string.kus_conversation_merged)
        action.setText(R.string.kus_open_conversation)
        // Passes the clicked view along with the id of the conversation this one was merged into.
        action.setOnClickListener { listener.openMergedConversation(it, model.conversationMergeId) }
    }
}
