/*
 * Drives a chat screen from LiveData. The conversation id (absent until the first send), the
 * server's messages, the messages being sent, the survey and the settings all feed one
 * MediatorLiveData, which rebuilds the whole screen state whenever any of them changes. Loading
 * starts at construction. registerPoller hands poll to the poller to refresh the conversation and
 * fetch newer messages, while scrolling to the top pages in older ones. The first send creates the
 * conversation and then loads it; later sends poll right away. Survey, attachment and permission
 * steps go out to the screen as events.
 */
package com.dranebex.ui.ui.chat

import android.Manifest
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.dranebex.core.DranebexCore
import com.dranebex.core.listeners.PollerConfigProvider
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusPreferredView
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusArticleMessage
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusKObjectAction
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusMllSelection
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.repository.kb.KusKbRepository
import com.dranebex.ui.Dranebex
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.R
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.model.KusQuickReply
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.model.KusUIChatMessage.SelfChatMessage
import com.dranebex.ui.model.KusUIChatMessageError
import com.dranebex.ui.model.KusUIChatSatisfaction
import com.dranebex.ui.model.KusUITypingIndicator
import com.dranebex.ui.model.KusUIUser
import com.dranebex.ui.repository.KusChatMessageRepository
import com.dranebex.ui.utils.extensions.combine
import com.dranebex.ui.utils.reconnectEvents
import com.dranebex.ui.utils.extensions.plusAssign
import com.dranebex.ui.utils.helpers.KusLocalization
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** What the chat screen shows. */
internal data class ChatUiData(
    val chatMessages: List<KusUIChatMessage>? = null,
    val localMessages: List<KusUIChatMessage>? = null,
    val isChatEnded: Boolean? = null,
    val satisfaction: KusUIChatSatisfaction? = null,
    val quickReply: KusQuickReply? = null,
    val typingIndicator: KusUITypingIndicator? = null,
    val conversationMergeId: String? = null,
    val conversationDeleted: Boolean? = null,
)

/**
 * shouldShowButton follows whether the list can scroll down. shouldShowNewMessageText is true only
 * after poll appended messages while the button was showing, and it clears once the list reaches
 * the bottom.
 */
internal data class KusScrollButtonState(val shouldShowButton: Boolean, val shouldShowNewMessageText: Boolean)

/**
 * A permission to ask for and the request code to ask with; attachFile uses ATTACH_FILE_REQUEST.
 */
internal data class KusPermissionRequest(val manifestString: String, val permissionCode: Int)

/**
 * An intent to start under a request code, such as the file picker that attachFile builds.
 */
internal data class KusIntentRequest(val intent: Intent, val permissionCode: Int)

/** The customer can't type while the last message's template asks for one of its choices. */
internal fun isInputLockedForQuickReply(chatData: ChatUiData) = chatData.quickReply?.inputLocked == true

/**
 * The chat screen's state: one conversation (none until the first message starts it, with the
 * title and describe attributes given), its messages from the server and those being sent, and
 * what the templates and the satisfaction survey do.
 */
internal class KusChatViewModel(
    storedConversationId: String?,
    private val title: String?,
    val defaultMessage: String?,
    private val describeAttributes: Map<String, String>?,
    private val chatProvider: KusChatProvider,
    private val chatPoller: KusChatPoller,
    private val pollingConfigProvider: PollerConfigProvider,
    private val chatMessageRepository: KusChatMessageRepository,
    private val kbRepository: KusKbRepository,
    connectivityLiveData: LiveData<Boolean>,
) : ViewModel() {
    /**
     * Null until the first send creates the conversation, and send and retryFetchConversation
     * replace it. load, fetchChatMessages, poll and markRead all return early while it is null.
     */
    private var conversationId = storedConversationId
    /**
     * Ordered oldest first, because fetchChatMessages prepends older pages and poll appends newer
     * ones. The first and last createdAt therefore bound the next fetch in each direction.
     */
    private val serverMessages = MutableLiveData<List<KusChatMessage>>()
    /**
     * Messages being sent or failed, held as SelfChatMessage items. withoutLocal casts every entry
     * to SelfChatMessage and uiData casts every entry to KusUIChatMessage, so nothing else may go
     * in here.
     */
    private val localMessages = MutableLiveData<KusResult<List<Any>>>()
    private val satisfaction = MutableLiveData<KusSatisfaction?>()
    private val settings = MutableLiveData<KusChatSetting>()
    /**
     * Ids already passed to markRead, so the same message isn't marked again unless forced.
     */
    private val markedRead = mutableSetOf<String>()
    /**
     * Set when poll appends messages while the scroll button shows, and cleared when the list can
     * no longer scroll down.
     */
    private var newMessagesBelow = false

    private val _conversation = MutableLiveData<KusResult<KusConversation>>()
    val conversation: LiveData<KusResult<KusConversation>> = _conversation

    /**
     * Read once from the core's stored settings when the view model is built; later changes to the
     * settings don't update it.
     */
    val hideHistoryNavigation =
        DranebexCore.getInstance().chatSettingRepository.chatSettings?.widgetType == KusPreferredView.CHAT_ONLY

    private val _chatUiData = MediatorLiveData<ChatUiData>()
    val chatUiData: LiveData<ChatUiData> = _chatUiData

    /**
     * Checks once; a failed check counts as KUS_DISABLED.
     */
    val chatAvailability: LiveData<KusChatAvailability> = liveData {
        emit(chatProvider.isChatAvailable().dataOrNull ?: KusChatAvailability.KUS_DISABLED)
    }
    /**
     * The waiting message only while chat is KUS_ONLINE and null otherwise, so the label hides
     * when chat is offline or disabled.
     */
    val waitingText: LiveData<String?> = combine(chatAvailability, settings) { availability, settings ->
        settings.waitingMessage.takeIf { availability == KusChatAvailability.KUS_ONLINE }
    }
    val shouldHideWaitingLabel: LiveData<Boolean> = waitingText.map { it.isNullOrBlank() }
    /**
     * The sender of the newest agent-side ("out") message. settings is a source only so that names
     * and avatars are resolved again once the settings arrive.
     */
    val avatarView: LiveData<KusUIUser?> = combine(serverMessages, settings) { messages, _ ->
        userOf(messages.lastOrNull { it.direction == "out" })
    }
    /**
     * False while the conversation is loading or failed to load, and once it is closed or deleted.
     */
    val endChatButtonEnabled = conversation.map { it.dataOrNull?.let { c -> !c.isConversationClosed && !c.isConversationDeleted } == true }
    /**
     * The button shows only when the option doesn't hide it and a loaded conversation is closed,
     * deleted or merged into another. For example, an open, unmerged conversation gives true
     * (hidden), and a closed one gives false.
     */
    val hideNewConversationButton = conversation.map { result ->
        val conversation = result.dataOrNull
        // A missing conversation, during loading or after an error, also hides the button.
        Dranebex.dranebexOptions?.shouldHideNewConversationButton == true || conversation == null ||
            !(conversation.isConversationClosed || conversation.isConversationDeleted || conversation.mergedInto != null)
    }
    // The screen removes the input on either event's true and shows it on either's false, so both
    // say whether the conversation is ended or deleted, whichever of them comes last.
    private val inputGone = conversation.map { it.dataOrNull?.let { c -> c.isConversationClosed || c.isConversationDeleted } == true }
    val chatEndedEvent = inputGone.map { KusEvent(it) }
    val conversationDeletedEvent = inputGone.map { KusEvent(it) }
    val dranebexBranding = settings.map { it.showBrandingIdentifier ?: true }
    val offHoursImageUrl = settings.map { it.offHoursImageUrl }
    val networkConnected: LiveData<Boolean> = connectivityLiveData
    val tryReconnect: LiveData<KusEvent<Boolean>> = connectivityLiveData.map(reconnectEvents())

    private val _showScrollButton = MutableLiveData<KusScrollButtonState>()
    val showScrollButton: LiveData<KusScrollButtonState> = _showScrollButton
    private val _scrollToBottomEvent = MutableLiveData<KusEvent<Boolean>>()
    val scrollToBottomEvent: LiveData<KusEvent<Boolean>> = _scrollToBottomEvent
    private val _requestPermissionEvent = MutableLiveData<KusEvent<KusPermissionRequest>>()
    val requestPermissionEvent: LiveData<KusEvent<KusPermissionRequest>> = _requestPermissionEvent
    private val _startIntentEvent = MutableLiveData<KusEvent<KusIntentRequest>>()
    val startIntentEvent: LiveData<KusEvent<KusIntentRequest>> = _startIntentEvent
    private val _showSatisfactionFeedback = MutableLiveData<KusEvent<KusUIChatSatisfaction>>()
    val showSatisfactionFeedback: LiveData<KusEvent<KusUIChatSatisfaction>> = _showSatisfactionFeedback
    private val _showSatisfactionConfirmation = MutableLiveData<KusEvent<Boolean>>()
    val showSatisfactionConfirmation: LiveData<KusEvent<Boolean>> = _showSatisfactionConfirmation
    private val _showOfflineErrorToast = MutableLiveData<KusEvent<Int>>()
    val showOfflineErrorToast: LiveData<KusEvent<Int>> = _showOfflineErrorToast
    private val _errorFetchingMessagesEvent = MutableLiveData<KusEvent<KusUIChatMessageError>>()
    val errorFetchingMessagesEvent: LiveData<KusEvent<KusUIChatMessageError>> = _errorFetchingMessagesEvent

    init {
        // Each source triggers a full rebuild through uiData, so every field of ChatUiData
        // reflects all five sources at once.
        listOf(serverMessages, localMessages, satisfaction, settings, conversation).forEach { source ->
            _chatUiData.addSource(source) { _chatUiData.value = uiData() }
        }
        viewModelScope.launch {
            // Settings are fetched before any messages. If the fetch fails, settings stay empty,
            // and userOf gives users with no name or avatar.
            chatProvider.getChatSettings().dataOrNull?.let { settings.value = it }
            if (conversationId == null) {
                // Without a conversation there is nothing to load, so the provider's initial
                // messages are shown instead; a failure shows none.
                serverMessages.value = chatProvider.getInitialMessages().dataOrNull.orEmpty()
            } else {
                load()
            }
        }
    }

    /**
     * Looks for the message's sender among the settings' assistants. When none matches, the team's
     * name and avatar stand in, so the result is never null despite its type.
     */
    private fun userOf(message: KusChatMessage?): KusUIUser? {
        val settings = settings.value
        val assistant = settings?.assistants?.firstOrNull { it.id == message?.sentById }
        return assistant?.let { KusUIUser(it.name, it.avatarUrl) } ?: KusUIUser(settings?.teamName, settings?.teamAvatarUrl)
    }

    /**
     * Maps by direction: "in" is the customer's own message and "event" a system line. Any other
     * message with an article template becomes an article list, and the rest are agent messages.
     * Only own and agent messages carry the repository's attachment.
     */
    private fun KusChatMessage.toUi(): KusUIChatMessage {
        val attachment = chatMessageRepository.attachmentOf(this)
        val articles = (template as? KusArticleMessage)?.articles
        return when {
            direction == "in" -> SelfChatMessage(id, body, createdAt, attachment)
            direction == "event" -> KusUIChatMessage.EventMessage(id, body, createdAt)
            articles != null -> KusUIChatMessage.KbArticleListChatMessage(id, body, createdAt, userOf(this), articles)
            else -> KusUIChatMessage.OtherChatMessage(id, body, createdAt, attachment, userOf(this))
        }
    }

    private fun uiData(): ChatUiData {
        val messages = serverMessages.value.orEmpty()
        val conversation = conversation.value?.dataOrNull
        // The newest message offers a template only while it comes from the agent side and the
        // conversation isn't closed. Any other last message leaves last null, so the typing
        // indicator then falls back to the team user.
        val last = messages.lastOrNull()?.takeIf { it.direction == "out" && conversation?.isConversationClosed != true }
        // A template without a templateType gives no quick reply.
        val quickReply = last?.template?.takeIf { it.templateType != null }?.let { template ->
            KusQuickReply(
                last.id, template.templateType, template.body, userOf(last), template.actions,
                template.mll?.children, template.listActions, template.inputLocked
            )
        }
        // The last argument is true when the form has follow-up questions;
        // submitSatisfactionRating uses it to choose between the feedback sheet and the
        // confirmation.
        val satisfaction = satisfaction.value?.let { csat ->
            KusUIChatSatisfaction(
                csat, csat.satisfactionForm?.ratingPrompt, csat.satisfactionResponse?.rating,
                !csat.satisfactionForm?.questions.isNullOrEmpty()
            )
        }
        return ChatUiData(
            messages.map { it.toUi() }, localMessages.value?.dataOrNull?.map { it as KusUIChatMessage },
            conversation?.isConversationClosed, satisfaction, quickReply,
            KusUITypingIndicator(conversation?.agentTyping == true, userOf(last)),
            conversation?.mergedInto, conversation?.isConversationDeleted
        )
    }

    /** Fetches the conversation and its newest messages (and its survey once ended). */
    private suspend fun load() {
        val id = conversationId ?: return
        val result = chatProvider.fetchConversation(id)
        _conversation.value = result
        // Messages are fetched even when the conversation fetch failed, so the two results are
        // handled independently.
        val messages = chatMessageRepository.before(id)
        (messages as? KusResult.Error ?: result as? KusResult.Error)?.let {
            // A messages error is reported before a conversation error. A 403 becomes AUTH_ERROR;
            // any other code, or an exception that isn't HTTP, becomes OTHER_ERROR.
            val code = (it.exception as? HttpException)?.code()
            _errorFetchingMessagesEvent.value =
                KusEvent(if (code == 403) KusUIChatMessageError.AUTH_ERROR else KusUIChatMessageError.OTHER_ERROR)
        }
        // On failure, the messages already shown stay.
        messages.dataOrNull?.let { serverMessages.value = it }
        result.dataOrNull?.let { loadSatisfaction(it) }
    }

    /** The survey of an ended conversation, fetched again on each poll until its lock time has passed, as the answers sheet changes it. */
    private suspend fun loadSatisfaction(conversation: KusConversation) {
        // lockedAt is compared with the clock in milliseconds. A lockedAt at or before now counts
        // as locked and stops further fetches; a missing survey or lockedAt counts as unlocked.
        val locked = satisfaction.value?.lockedAt?.let { it <= System.currentTimeMillis() } == true
        if (conversation.isConversationClosed && conversation.satisfactionId != null && !locked) {
            chatProvider.fetchSatisfaction(conversation.id).dataOrNull?.let { satisfaction.value = it }
        }
    }

    /**
     * A null argument keeps the current id, so a call without arguments retries the same
     * conversation.
     */
    fun retryFetchConversation(conversationId: String? = this.conversationId) {
        this.conversationId = conversationId ?: this.conversationId
        viewModelScope.launch { load() }
    }

    /** The page of older messages, when the list is scrolled to its top. */
    fun fetchChatMessages() {
        val id = conversationId ?: return
        // Needs both a conversation and at least one message, since the oldest createdAt is the
        // upper bound of the page.
        val first = serverMessages.value?.firstOrNull()?.createdAt ?: return
        viewModelScope.launch {
            // An empty or failed page changes nothing.
            chatMessageRepository.before(id, first).dataOrNull?.takeIf { it.isNotEmpty() }?.let {
                serverMessages.value = it + serverMessages.value.orEmpty()
            }
        }
    }

    private suspend fun poll() {
        val id = conversationId ?: return
        // Unlike load, a failed fetch here raises no error event and keeps the conversation
        // already shown.
        chatProvider.fetchConversation(id).dataOrNull?.let {
            _conversation.value = KusResult.Success(it)
            loadSatisfaction(it)
        }
        // With no messages yet the bound is 0, so every message after time zero is requested.
        val last = serverMessages.value?.lastOrNull()?.createdAt ?: 0
        // Polls (the poller's and a send's) may overlap and fetch the same messages; each is listed once.
        val new = chatMessageRepository.after(id, last).dataOrNull.orEmpty()
            .filter { message -> serverMessages.value.orEmpty().none { it.id == message.id } }
        if (new.isNotEmpty()) {
            serverMessages.value = serverMessages.value.orEmpty() + new
            // While the button shows, the list is scrolled up, so new messages bring up the
            // new-message text instead of moving the list.
            if (_showScrollButton.value?.shouldShowButton == true) {
                newMessagesBelow = true
                _showScrollButton.value = KusScrollButtonState(true, true)
            }
        }
    }

    /**
     * Registers poll with the poller under this instance, which unregisterPoller and onDestroy
     * later remove; the interval is passed as a lambda over the config provider.
     */
    fun registerPoller() = chatPoller.register(this, viewModelScope, { pollingConfigProvider.refreshInterval }) { poll() }

    fun unregisterPoller() = chatPoller.unregister(this)

    /**
     * Scrolled up after new messages gives (true, true). Reaching the bottom gives (false, false)
     * and resets the flag, so scrolling up again shows the button without the text until poll sets
     * it.
     */
    fun toggleScrollButton(canScrollDown: Boolean) {
        if (!canScrollDown) newMessagesBelow = false
        _showScrollButton.value = KusScrollButtonState(canScrollDown, canScrollDown && newMessagesBelow)
    }

    /** Marks the others' messages read; force marks them again even if marked before. */
    fun markRead(force: Boolean = false) {
        val id = conversationId ?: return
        // Only agent-side messages with server ids are marked.
        val unread = serverMessages.value.orEmpty().filter { it.direction == "out" && it.id != null }
            .mapNotNull { it.id }.filter { force || it !in markedRead }
        if (unread.isEmpty()) return
        // The ids are recorded before the request runs, so calls made in the meantime don't resend
        // them.
        markedRead += unread
        viewModelScope.launch { chatProvider.markRead(id, unread) }
    }

    fun sendMessage(text: String?, action: KusMessageAction? = null, file: File? = null) {
        // Being offline only warns; the message is still queued and sent, and it turns into a
        // failed, retryable item if the send fails.
        if (networkConnected.value == false) _showOfflineErrorToast.value = KusEvent(R.string.kus_offline)
        // The shown text falls back from the text to the action's display text to the file name.
        // localId tells pending messages apart while they have no server id.
        val local = SelfChatMessage(
            null, text ?: action?.displayText ?: file?.name, System.currentTimeMillis(),
            file?.let { KusChatAttachment(name = it.name) }, UUID.randomUUID().toString(), action = action, file = file
        )
        localMessages += local
        _scrollToBottomEvent.value = KusEvent(true)
        send(local)
    }

    fun retryMessage(message: SelfChatMessage) {
        // The failed item is replaced by a fresh copy at the end of the pending list, with error
        // cleared while it is sent again.
        val retry = message.copy(error = false)
        localMessages.value = KusResult.Success(withoutLocal(message) + retry)
        send(retry)
    }

    /**
     * Matches by localId, since pending messages have no server id.
     */
    private fun withoutLocal(message: SelfChatMessage) =
        localMessages.value?.dataOrNull.orEmpty().filter { (it as SelfChatMessage).localId != message.localId }

    private fun send(local: SelfChatMessage) = viewModelScope.launch {
        val files = listOfNotNull(local.file)
        val id = conversationId
        // First send: creates the conversation with the text as its first message (an empty string
        // when there is none) and any file.
        val sent = if (id == null) {
            chatProvider.createConversation(title, listOf(local.message.orEmpty()), files).dataOrNull?.let { (conversation, _) ->
                conversationId = conversation.id
                _conversation.value = KusResult.Success(conversation)
                // Describe attributes are posted only right after creation, and only when there
                // are any.
                describeAttributes?.takeIf { it.isNotEmpty() }?.let { chatProvider.describeConversation(conversation.id, it) }
                conversation
            }
        } else {
            // With an action, the text goes only as the action. The last flag is true when the
            // loaded conversation has no messages yet.
            chatProvider.sendMessageWithAttachments(
                local.message.takeIf { local.action == null }, local.action, files, id,
                conversation.value?.dataOrNull?.messageCount == 0
            ).dataOrNull
        }
        // The pending item is removed either way. On failure it comes back at the end with error
        // set, and the row then offers a retry.
        localMessages.value = KusResult.Success(withoutLocal(local) + listOfNotNull(local.copy(error = true).takeIf { sent == null }))
        if (sent != null) {
            if (id == null) {
                // The history gets the conversation as fetched once its messages are in, not as created.
                load()
                // If load's fetch failed, conversation holds an error and the repository isn't
                // told.
                conversation.value?.dataOrNull?.let { KusUiServiceLocator.conversationRepository().onConversationChanged(it) }
            } else {
                // Picks up the sent message and any reply at once instead of waiting for the next
                // poll.
                poll()
            }
        }
    }

    /**
     * Quick replies, follow-ups and feedback answers all send an action with no text, so the
     * bubble shows the action's display text.
     */
    fun sendQuickReply(action: KusMessageAction) = sendMessage(null, action)

    fun kbDeflectFollowupClicked(action: KusMessageAction) = sendMessage(null, action)

    fun answerFeedbackClicked(action: KusMessageAction) = sendMessage(null, action)

    /**
     * The selection goes out as an action built from its id and display name.
     */
    fun mllOptionSelected(selection: KusMllSelection) = sendMessage(null, KusMessageAction(selection.id, selection.displayName))

    /**
     * The action's value, when present, is used in place of its id.
     */
    fun kObjectSelected(action: KusKObjectAction) = sendMessage(null, KusMessageAction(action.value ?: action.id, action.displayText))

    /** A visit of a suggested article: the knowledge base records it when the article is fetched. */
    fun visitKbArticle(article: KusKbArticle) {
        // An article without an id isn't recorded.
        val articleId = article.articleId ?: return
        // The fetched article is discarded; only the fetch matters.
        viewModelScope.launch { kbRepository.getArticleById(articleId, KusLocalization.kbLocale, article.knowledgeBaseId) }
    }

    fun submitSatisfactionRating(rating: Int, csat: KusUIChatSatisfaction) {
        viewModelScope.launch {
            val result = chatProvider.submitSatisfactionForm(csat.originalCsat.id, KusSatisfactionNetworkPostBody(rating), conversationId)
            val updated = result.dataOrNull
            // On failure the survey stays as it was and an error toast shows.
            if (updated == null) {
                _showOfflineErrorToast.value = KusEvent(R.string.kus_error_while_submitting_feedback)
                return@launch
            }
            satisfaction.value = updated
            if (csat.hasFollowupQuestion) {
                // The feedback sheet gets the updated survey together with the chosen rating.
                _showSatisfactionFeedback.value = KusEvent(csat.copy(originalCsat = updated, rating = rating))
            } else {
                _showSatisfactionConfirmation.value = KusEvent(true)
            }
        }
    }

    /** Attaching a file: the picker, or first the permission to read files. */
    fun attachFile(hasPermission: Boolean) {
        if (hasPermission) {
            // GET_CONTENT with any MIME type; CATEGORY_OPENABLE limits it to content that can be
            // opened as a stream.
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            _startIntentEvent.value = KusEvent(KusIntentRequest(intent, ATTACH_FILE_REQUEST))
        } else {
            // Without the permission, the screen is asked to request it under the same request
            // code as the picker.
            _requestPermissionEvent.value = KusEvent(KusPermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE, ATTACH_FILE_REQUEST))
        }
    }

    fun onDestroy() = unregisterPoller()

    companion object {
        // One request code serves both the permission request and the picker.
        const val ATTACH_FILE_REQUEST = 4711
    }
}

/**
 * Passes its arguments to KusChatViewModel unchanged.
 */
internal class KusChatViewModelFactory(
    private val storedConversationId: String?,
    private val title: String?,
    private val defaultMessage: String?,
    private val describeAttributes: Map<String, String>?,
    private val chatProvider: KusChatProvider,
    private val chatPoller: KusChatPoller,
    private val pollingConfigProvider: PollerConfigProvider,
    private val chatMessageRepository: KusChatMessageRepository,
    private val kbRepository: KusKbRepository,
    private val connectivityLiveData: LiveData<Boolean>,
) : ViewModelProvider.Factory {
    /**
     * Builds a KusChatViewModel whatever class is requested; the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = KusChatViewModel(
        storedConversationId, title, defaultMessage, describeAttributes, chatProvider, chatPoller,
        pollingConfigProvider, chatMessageRepository, kbRepository, connectivityLiveData
    ) as T
}
