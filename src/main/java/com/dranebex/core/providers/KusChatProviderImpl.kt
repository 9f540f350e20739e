/*
 * Implements the chat provider over KusChatApi. Each public call runs its server work inside
 * kusCall, so failures come back as KusResult.Error, and document replies are read with
 * fromDocument. Conversations read through conversation() or fetchConversations are kept in a
 * concurrent map, which getConversation reads before asking the server. A new conversation gets
 * the greeting from initialMessages, which reads the settings and the current customer and lets
 * the rules engine pick an assistant. post uploads the files and then sends the message. Callback
 * methods and unread refreshes run on a private IO scope, and the unread count reaches observers
 * through LiveData.
 */
package com.dranebex.core.providers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusCurrentCustomer
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.network.fromDocument
import com.dranebex.core.network.kusCall
import com.dranebex.core.network.services.KusChatApi
import com.dranebex.core.repository.KusChatSettingRepository
import com.dranebex.core.utils.ChatAssistantRulesEngine
import com.squareup.moshi.Moshi
import java.io.File
import java.net.URLConnection
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class KusChatProviderImpl(
    private val chatApi: KusChatApi,
    private val moshi: Moshi,
    private val chatSettingRepository: KusChatSettingRepository,
    private val rulesEngine: ChatAssistantRulesEngine,
) : KusChatProvider {
    /**
     * SupervisorJob keeps one failed launch from cancelling the other coroutines in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keyed by conversation id; each read through conversation() or fetchConversations replaces
     * the entry with the latest copy seen.
     */
    private val conversations = ConcurrentHashMap<String, KusConversation>()
    private val unreadCount = MutableLiveData<Int>()

    /**
     * Volatile because overrideBusinessSchedule writes it from the IO scope while isChatAvailable
     * may read it on another thread.
     */
    @Volatile
    private var scheduleOverride: KusSchedule? = null

    /**
     * The `!!` turns a reply without data into an exception, which the caller's kusCall reports as
     * an error; the parsed conversation is cached before it is returned.
     */
    private fun conversation(document: KusObjectBaseModel) =
        moshi.fromDocument(document.data, KusConversation::class.java)!!.also { conversations[it.id] = it }

    override suspend fun createConversation(
        title: String?,
        initialMessages: List<String>,
        attachments: List<File>,
    ): KusResult<Pair<KusConversation, List<KusChatMessage>>> = kusCall {
        val conversation = conversation(chatApi.createConversation(mapOf("title" to title)))
        // With no initial messages, no greeting is sent. Otherwise the greeting goes first, then
        // each body is posted in order: for ["a", "b"] with files, the result is the greeting
        // messages, then "a" with no files, then "b" with the files.
        val messages = if (initialMessages.isEmpty()) emptyList() else greet(conversation.id) +
            initialMessages.mapIndexed { index, body ->
                post(conversation.id, body, null, attachments.takeIf { index == initialMessages.lastIndex })
            }
        conversation to messages
    }

    /**
     * Each greeting line becomes its own server message, sent in order and tagged with the
     * assistant's id.
     */
    private suspend fun greet(conversationId: String): List<KusChatMessage> =
        initialMessages().map { greeting ->
            chatApi.sendMessage(conversationId, mapOf("body" to greeting.body, "assistantId" to greeting.sentById))
        }

    private suspend fun post(
        conversationId: String,
        body: String?,
        action: KusMessageAction?,
        attachments: List<File>?,
    ): KusChatMessage {
        // Files are uploaded one at a time, each read whole into memory and Base64-encoded. The
        // content type is guessed from the file name and falls back to application/octet-stream.
        // The ids keep the file order.
        val attachmentIds = attachments.orEmpty().map { file ->
            chatApi.uploadAttachment(
                mapOf(
                    "name" to file.name,
                    "contentType" to (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"),
                    "data" to Base64.getEncoder().encodeToString(file.readBytes()),
                )
            ).data!!.id
        }
        // With no body, the action's display text becomes the body; with neither, the body is
        // null.
        return chatApi.sendMessage(
            conversationId,
            mapOf(
                "body" to (body ?: action?.displayText),
                "action" to action?.let { mapOf("value" to it.value, "displayText" to it.displayText) },
                "attachmentIds" to attachmentIds,
            )
        )
    }

    /**
     * The attributes go under "custom"; the updated conversation replaces the cached one, and the
     * result is true once the call succeeds.
     */
    override suspend fun describeConversation(conversationId: String, attributes: Map<String, Any>) = kusCall {
        conversation(chatApi.describeConversation(conversationId, mapOf("custom" to attributes)))
        true
    }

    override suspend fun describeCustomer(attributes: KusCustomerDescribeAttributes) = kusCall {
        // Null fields are dropped, so with only an email given the body holds just the email.
        chatApi.describeCustomer(
            mapOf(
                "name" to attributes.name, "email" to attributes.email, "phone" to attributes.phone,
                "company" to attributes.company, "custom" to attributes.custom,
            ).filterValues { it != null }
        )
        true
    }

    override suspend fun endConversation(conversationId: String) = kusCall {
        conversation(chatApi.endConversation(conversationId))
    }

    override suspend fun fetchChatMessages(conversationId: String, pageSize: Int, start: Long) = kusCall {
        // start is the lower time bound, with no upper bound.
        chatApi.getMessages(conversationId, start, null, pageSize)
    }

    override suspend fun fetchConversation(conversationId: String) = kusCall {
        conversation(chatApi.getConversation(conversationId))
    }

    override suspend fun fetchConversations(page: Int, pageSize: Int) = kusCall {
        chatApi.getConversations(page, pageSize).data.orEmpty().map {
            moshi.fromDocument(it, KusConversation::class.java)!!.also { conversation ->
                conversations[conversation.id] = conversation
            }
        }
    }

    override suspend fun getChatMessagesBeforeTimestamp(conversationId: String, timestamp: Long, count: Int) =
        kusCall { chatApi.getMessages(conversationId, null, timestamp, count) }

    override suspend fun getChatSettings(): KusResult<KusChatSetting> = chatSettingRepository.getChatSettings()

    /**
     * A cached conversation is returned without a server call and so may be older than the
     * server's copy; on a miss, fetchConversation fetches it and caches it.
     */
    override suspend fun getConversation(conversationId: String): KusResult<KusConversation> =
        conversations[conversationId]?.let { KusResult.Success(it) } ?: fetchConversation(conversationId)

    override suspend fun getInitialMessages() = kusCall { initialMessages() }

    /**
     * Builds the greeting locally without sending it. It is empty when no assistant in the
     * settings has the id the rules engine picked, or when that assistant has no greeting. Each
     * greeting line becomes one outgoing message sent by that assistant.
     */
    private suspend fun initialMessages(): List<KusChatMessage> {
        val settings = settings()
        val customer = moshi.fromDocument(chatApi.getCurrentCustomer().data, KusCurrentCustomer::class.java)
        val assistantId = rulesEngine.getChatAssistantAction(customer, settings.assistantRules.orEmpty())?.assistantId
        val assistant = settings.assistants?.firstOrNull { it.id == assistantId } ?: return emptyList()
        return assistant.greeting.orEmpty().map { KusChatMessage(body = it, direction = "out", sentById = assistant.id) }
    }

    /**
     * Turns the repository's result into a value or a thrown exception, so that callers inside
     * kusCall receive the failure as KusResult.Error; Loading counts as a failure here.
     */
    private suspend fun settings(): KusChatSetting =
        when (val result = chatSettingRepository.getChatSettings()) {
            is KusResult.Success -> result.data
            is KusResult.Error -> throw result.exception
            KusResult.Loading -> throw KusApplicationException("Chat settings not loaded")
        }

    override suspend fun isChatAvailable() = kusCall {
        val settings = settings()
        // Once set by overrideBusinessSchedule, the override replaces the settings' schedule for
        // every later check.
        val schedule = scheduleOverride ?: settings.businessSchedule
        // Disabled chat wins over the schedule, and a missing schedule counts as online; an
        // enabled chat whose schedule's isOpen() returns false gives KUS_OFFLINE.
        when {
            !settings.enabled -> KusChatAvailability.KUS_DISABLED
            schedule == null || schedule.isOpen() -> KusChatAvailability.KUS_ONLINE
            else -> KusChatAvailability.KUS_OFFLINE
        }
    }

    override fun isChatAvailable(callback: (KusResult<KusChatAvailability>) -> Unit) {
        // The callback runs on an IO thread, not the main thread.
        scope.launch { callback(isChatAvailable()) }
    }

    override suspend fun markRead(conversationId: String, messageIds: List<String>) = kusCall {
        chatApi.markRead(conversationId, mapOf("messageIds" to messageIds))
        // Refreshes the LiveData; this call's own result is ignored, so markRead still returns
        // true if the refresh fails.
        fetchUnreadCount()
        true
    }

    override fun overrideBusinessSchedule(scheduleId: String, callback: (KusResult<KusSchedule>) -> Unit) {
        // The override is stored only when the fetch and the parse succeed; the callback gets the
        // result either way, on an IO thread.
        scope.launch {
            val result = kusCall {
                moshi.fromDocument(chatApi.getSchedule(scheduleId).data, KusSchedule::class.java)!!
                    .also { scheduleOverride = it }
            }
            callback(result)
        }
    }

    override suspend fun sendMessageWithAttachments(
        message: String?,
        messageAction: KusMessageAction?,
        attachments: List<File>?,
        conversationId: String?,
        isFirstMessage: Boolean,
    ) = kusCall {
        // Without an id, an untitled conversation is created and cached.
        val id = conversationId ?: conversation(chatApi.createConversation(mapOf("title" to null))).id
        // The greeting is sent before the customer's message, for a new conversation or when the
        // caller flags the first message.
        if (isFirstMessage || conversationId == null) greet(id)
        post(id, message, messageAction, attachments)
    }

    override suspend fun sendTypingStatus(conversationId: String, status: KusTypingStatus) = kusCall {
        chatApi.sendTypingStatus(conversationId, mapOf("status" to status.name))
        true
    }

    override suspend fun submitSatisfactionForm(
        satisfactionId: String?,
        postBody: KusSatisfactionNetworkPostBody,
        conversationId: String?,
    ): KusResult<KusSatisfaction> = kusCall {
        // The id is taken from satisfactionId if given; otherwise the conversation is fetched
        // fresh from the server (skipping the cache but updating it); with neither, the call fails
        // inside kusCall.
        val id = satisfactionId
            ?: conversationId?.let { conversation(chatApi.getConversation(it)).satisfactionId }
            ?: throw KusApplicationException("No satisfaction to submit")
        chatApi.submitSatisfaction(
            id,
            mapOf(
                "rating" to postBody.rating,
                "answers" to postBody.answers?.map { mapOf("questionId" to it.questionId, "values" to it.values) },
            )
        )
    }

    override suspend fun fetchSatisfaction(conversationId: String) = kusCall { chatApi.getSatisfaction(conversationId) }

    override suspend fun fetchAttachment(attachmentId: String) = kusCall { chatApi.getAttachment(attachmentId) }

    /**
     * Each call starts a refresh and returns the same LiveData, which holds no value until a fetch
     * succeeds.
     */
    override fun observeUnreadCount(): LiveData<Int> {
        scope.launch { fetchUnreadCount() }
        return unreadCount
    }

    override suspend fun fetchUnreadCount() = kusCall {
        // If the reply has no data, attributes or count, a cast throws and kusCall returns an
        // error, leaving the LiveData unchanged.
        val count = ((chatApi.getUnreadCount().data?.attributes as Map<*, *>)["count"] as Number).toInt()
        // postValue is used because this runs off the main thread.
        unreadCount.postValue(count)
        count
    }
}
