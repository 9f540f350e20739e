package com.dranebex.ui.repository

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.providers.KusChatProvider
import java.util.concurrent.ConcurrentHashMap

/** A conversation's messages by page, with the attachments they carry. */
internal class KusChatMessageRepository(private val chatProvider: KusChatProvider) {
    /**
     * Attachments by id, kept for the life of the repository and shared by every page loaded
     * through it.
     */
    private val attachments = ConcurrentHashMap<String, KusChatAttachment>()

    /** The page of messages sent before time (the newest page by default). */
    suspend fun before(conversationId: String, time: Long = Long.MAX_VALUE) =
        withAttachments(chatProvider.getChatMessagesBeforeTimestamp(conversationId, time, PAGE_SIZE))

    /** The messages sent after time. */
    suspend fun after(conversationId: String, time: Long) =
        withAttachments(chatProvider.fetchChatMessages(conversationId, PAGE_SIZE, time))

    /**
     * Only the first attachment id is looked up. The result is null until that attachment's fetch
     * has succeeded.
     */
    fun attachmentOf(message: KusChatMessage): KusChatAttachment? = message.attachmentIds?.firstOrNull()?.let(attachments::get)

    /**
     * The result is returned unchanged, errors included; an error result fetches nothing.
     */
    private suspend fun withAttachments(result: KusResult<List<KusChatMessage>>) = result.also {
        // Ids already kept are skipped and the rest are fetched one after another. A failed fetch
        // is left out and tried again when a later page lists the same id.
        it.dataOrNull.orEmpty().flatMap { message -> message.attachmentIds.orEmpty() }.filter { id -> !attachments.containsKey(id) }
            .forEach { id -> chatProvider.fetchAttachment(id).dataOrNull?.let { attachment -> attachments[id] = attachment } }
    }

    companion object {
        const val PAGE_SIZE = 30
    }
}
