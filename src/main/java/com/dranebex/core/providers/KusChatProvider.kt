package com.dranebex.core.providers

import androidx.lifecycle.LiveData
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusTypingStatus
import java.io.File

/**
 * Chat: conversations, their messages, settings and availability, satisfaction and the customer.
 */
interface KusChatProvider {
    /**
     * Starts a conversation; with initial messages, the greeting of the assistant that the chat
     * assistant rules pick comes first, then those messages as the customer's, the files with the
     * last. Success holds the conversation and the messages created.
     */
    suspend fun createConversation(
        title: String?,
        initialMessages: List<String>,
        attachments: List<File>,
    ): KusResult<Pair<KusConversation, List<KusChatMessage>>>

    /**
     * The attributes are sent as the conversation's custom attributes.
     */
    suspend fun describeConversation(conversationId: String, attributes: Map<String, Any>): KusResult<Boolean>

    /**
     * Null fields are left out of the request, so the server keeps their current values.
     */
    suspend fun describeCustomer(attributes: KusCustomerDescribeAttributes): KusResult<Boolean>

    /**
     * Success holds the conversation as the server returns it after ending.
     */
    suspend fun endConversation(conversationId: String): KusResult<KusConversation>

    /** At most pageSize messages sent after the time start (epoch milliseconds), oldest first. */
    suspend fun fetchChatMessages(conversationId: String, pageSize: Int, start: Long): KusResult<List<KusChatMessage>>

    suspend fun fetchConversation(conversationId: String): KusResult<KusConversation>

    /** The customer's conversations, newest first; page counts from 1. */
    suspend fun fetchConversations(page: Int, pageSize: Int): KusResult<List<KusConversation>>

    /** The count messages sent just before timestamp, oldest first. */
    suspend fun getChatMessagesBeforeTimestamp(
        conversationId: String,
        timestamp: Long,
        count: Int,
    ): KusResult<List<KusChatMessage>>

    suspend fun getChatSettings(): KusResult<KusChatSetting>

    /** The conversation as last fetched, else fetched now. */
    suspend fun getConversation(conversationId: String): KusResult<KusConversation>

    /** The greeting of the assistant that the chat assistant rules pick for this customer. */
    suspend fun getInitialMessages(): KusResult<List<KusChatMessage>>

    suspend fun isChatAvailable(): KusResult<KusChatAvailability>

    /**
     * Callback form of isChatAvailable().
     */
    fun isChatAvailable(callback: (KusResult<KusChatAvailability>) -> Unit)

    /**
     * Also refreshes the unread count.
     */
    suspend fun markRead(conversationId: String, messageIds: List<String>): KusResult<Boolean>

    /** From now on, availability follows the schedule with this id. */
    fun overrideBusinessSchedule(scheduleId: String, callback: (KusResult<KusSchedule>) -> Unit)

    /**
     * Sends a message, a chosen action and files. Without a conversation id it starts one; the
     * first message of a conversation comes after the assistant's greeting.
     */
    suspend fun sendMessageWithAttachments(
        message: String?,
        messageAction: KusMessageAction?,
        attachments: List<File>?,
        conversationId: String?,
        isFirstMessage: Boolean = false,
    ): KusResult<KusChatMessage>

    suspend fun sendTypingStatus(conversationId: String, status: KusTypingStatus): KusResult<Boolean>

    /** Either id may be missing: the conversation's satisfaction is used then. */
    suspend fun submitSatisfactionForm(
        satisfactionId: String?,
        postBody: KusSatisfactionNetworkPostBody,
        conversationId: String?,
    ): KusResult<KusSatisfaction>

    /** The count of unread messages from the server; fetchUnreadCount updates it. */
    fun observeUnreadCount(): LiveData<Int>

    /** The satisfaction survey of an ended conversation. */
    suspend fun fetchSatisfaction(conversationId: String): KusResult<KusSatisfaction>

    /**
     * The attachment's link is where its file can be fetched.
     */
    suspend fun fetchAttachment(attachmentId: String): KusResult<KusChatAttachment>

    /**
     * Also posts the new count to observeUnreadCount's LiveData.
     */
    suspend fun fetchUnreadCount(): KusResult<Int>
}
