package com.dranebex.ui.model

import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusKObjectAction
import com.dranebex.core.models.chat.KusMLLChild
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusMessageTemplateType
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.kb.KusKbArticle
import java.io.File

/** Who a message is from, as the chat shows them. */
internal data class KusUIUser(val displayName: String?, val avatarUrl: String?)

/** A message as the chat shows it. */
internal sealed class KusUIChatMessage {
    /**
     * id may be null, e.g. for a self message that has only a localId.
     */
    abstract val id: String?
    abstract val message: String?
    abstract val createdAt: Long?
    open val attachment: KusChatAttachment? = null

    /**
     * The customer's message; one not sent yet (or whose send failed, error) has a localId and
     * keeps what it was sent with, to be sent again.
     */
    data class SelfChatMessage(
        override val id: String?,
        override val message: String?,
        override val createdAt: Long?,
        override val attachment: KusChatAttachment? = null,
        val localId: String? = null,
        val error: Boolean = false,
        val action: KusMessageAction? = null,
        val file: File? = null,
    ) : KusUIChatMessage()

    /**
     * The attachment must be passed explicitly, though it may be null. isAiResponse stays null
     * unless it is given.
     */
    data class OtherChatMessage(
        override val id: String?,
        override val message: String?,
        override val createdAt: Long?,
        override val attachment: KusChatAttachment?,
        val user: KusUIUser?,
        val isAiResponse: Boolean? = null,
    ) : KusUIChatMessage()

    /** An answer that suggests knowledge base articles. */
    data class KbArticleListChatMessage(
        override val id: String?,
        override val message: String?,
        override val createdAt: Long?,
        val user: KusUIUser?,
        val articles: List<KusKbArticle>?,
        val isAiResponse: Boolean? = null,
    ) : KusUIChatMessage()

    /** Something that happened in the conversation, e.g. an agent joined. */
    data class EventMessage(override val id: String?, override val message: String?, override val createdAt: Long?) :
        KusUIChatMessage()
}

/** The choices that the last message's template offers. */
internal data class KusQuickReply(
    val messageId: String?,
    val type: KusMessageTemplateType?,
    val followupText: String?,
    val user: KusUIUser?,
    val actions: List<KusMessageAction>? = null,
    val children: List<KusMLLChild>? = null,
    val listActions: List<KusKObjectAction>? = null,
    val inputLocked: Boolean = false,
)

/** Whether an agent is typing, and who. */
internal data class KusUITypingIndicator(val typing: Boolean, val user: KusUIUser?)

/**
 * Only the flag counts; user may be set whether typing is true or not.
 */
internal fun KusUITypingIndicator.isAgentTyping() = typing

/**
 * The satisfaction survey of an ended conversation: the rating chosen, and whether the form has
 * follow-up questions; locked once lockedAt has passed.
 */
internal data class KusUIChatSatisfaction(
    val originalCsat: KusSatisfaction,
    val prompt: String?,
    val rating: Int?,
    val hasFollowupQuestion: Boolean,
) {
    /**
     * lockedAt is compared as epoch milliseconds against the clock on every read, so the same
     * instance can turn locked later. A null lockedAt never locks.
     */
    val isLocked: Boolean get() = originalCsat.lockedAt?.let { it <= System.currentTimeMillis() } == true
}

/**
 * Carries no data: every instance equals every other one.
 */
internal class KusUIChatEndedEvent {
    override fun equals(other: Any?) = other is KusUIChatEndedEvent
    override fun hashCode() = 1
}

/**
 * Like the ended event; the different hash code keeps the two kinds apart in hashed collections.
 */
internal class KusUIChatDeletedEvent {
    override fun equals(other: Any?) = other is KusUIChatDeletedEvent
    override fun hashCode() = 2
}

/**
 * As a data class, two merges with the same id are equal.
 */
internal data class KusUIChatMergedEvent(val conversationMergeId: String)

/** Why messages could not be loaded: the server refused (403), or anything else. */
internal enum class KusUIChatMessageError { AUTH_ERROR, OTHER_ERROR }

internal interface ChatMessageItemListener {
    fun onImageClicked(imageUrl: String?)
    fun onAttachmentClicked(chatMessage: KusUIChatMessage)
    /**
     * Gets the failed self message, whose localId, action and file are what resending needs.
     */
    fun onRetryClicked(tempChatMessage: KusUIChatMessage.SelfChatMessage)
    fun onTextLongClicked(text: String?)
}

internal interface QuickReplyClickListener {
    fun chipSelected(action: KusMessageAction)
    /**
     * The kb, MLL and answer-feedback choices also get the quick reply they came from; a plain
     * chip gets only its action.
     */
    fun kbChipSelected(action: KusMessageAction, data: KusQuickReply)
    fun mllChipSelected(action: KusMLLChild, data: KusQuickReply)
    fun answerFeedbackChipSelected(action: KusMessageAction, data: KusQuickReply)
    fun kObjectActionSelected(action: KusKObjectAction)
}

internal interface SatisfactionRatingItemListener {
    fun onRatingClicked(rating: Int, satisfaction: KusUIChatSatisfaction)
    /**
     * The lock state is passed as the caller read it; satisfaction.isLocked may read differently
     * later.
     */
    fun changeFeedbackClicked(satisfaction: KusUIChatSatisfaction, isLocked: Boolean)
}
