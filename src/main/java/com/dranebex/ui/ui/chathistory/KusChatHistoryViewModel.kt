/*
 * Backs the chat history screen by loading chat settings and the conversation list, converting
 * conversations into UI models off the main thread, and exposing LiveData for list content,
 * offline state, empty-state text, greeting and button visibility. Conversations arrive through
 * the repository's observed stream, so fetchConversations only triggers work and the results flow
 * back through conversationResult. Two mediators are chained: conversationList is rebuilt when
 * conversations and settings are both successful, and _historyUiData merges that list with
 * connectivity. Chat opens from push notifications are deduplicated by remembering the last
 * notification id.
 */
package com.dranebex.ui.ui.chathistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.ui.Dranebex
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.model.KusUIConversation
import com.dranebex.ui.repository.KusUiConversationRepository
import com.dranebex.ui.utils.KusNetworkMonitor
import com.dranebex.ui.utils.extensions.combine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class KusChatHistoryViewModel(
    private val chatProvider: KusChatProvider,
    private val conversationRepository: KusUiConversationRepository,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    networkMonitor: KusNetworkMonitor
) :
    ViewModel() {

    /**
     * Id of the last notification that opened a chat, so that openChat ignores a repeated delivery
     * of the same id.
     */
    private var pushNotificationId: Int? = null

    private val _chatSettings = MutableLiveData<KusResult<KusChatSetting>>()
    val chatSettings: LiveData<KusResult<KusChatSetting>> = _chatSettings

    private val _openConversationWithId = MutableLiveData<KusEvent<String>>()
    val openConversationWithId: LiveData<KusEvent<String>> = _openConversationWithId

    internal val conversationResult: LiveData<KusResult<List<KusConversation>>> =
        conversationRepository.observeConversations()

    /**
     * True only while the observed result is Loading, which drives the pull-to-refresh spinner.
     */
    val swipeRefreshValue: LiveData<Boolean> =
        Transformations.map(conversationResult) { it is KusResult.Loading }

    private val conversationList: MediatorLiveData<List<KusUIConversation>> = MediatorLiveData()

    private val _historyUiData: MediatorLiveData<HistoryUIData> = MediatorLiveData()
    val historyUiData: LiveData<HistoryUIData> = _historyUiData

    /**
     * Queried once, when first observed; any non-success result is shown as KUS_DISABLED rather
     * than as an error.
     */
    val chatAvailability: LiveData<KusChatAvailability> = liveData {
        val availability = chatProvider.isChatAvailable()
        if (availability is KusResult.Success) {
            emit(availability.data)
        } else {
            emit(KusChatAvailability.KUS_DISABLED)
        }
    }

    val greetingText = combine(chatAvailability, _chatSettings, greetingTextCombiner)

    val waitingText = combine(chatAvailability, _chatSettings, waitingTextCombiner)

    val networkConnected: LiveData<Boolean> = networkMonitor.observeNetworkState().map(
        networkStateMapper()
    )

    /**
     * An error shows only when the device is online, the fetch failed and no list is already
     * displayed. conversationList is read, not observed, so this recomputes only when
     * conversationResult or connectivity changes.
     */
    val networkError: LiveData<Boolean> = combine(
        conversationResult,
        networkConnected
    ) { result, isConnected ->
        return@combine isConnected && result is KusResult.Error && conversationList.value.isNullOrEmpty()
    }

    val tryReconnect: LiveData<KusEvent<Boolean>> = networkConnected.map(
        networkReconnectMapper(networkMonitor)
    )

    val emptyChatHistory: LiveData<Pair<Boolean, String>> = combine(
        conversationResult,
        networkConnected,
        chatAvailability,
        _chatSettings,
        conversationList,
        emptyChatHistoryCombiner
    )

    val hideNewConversationButton: LiveData<Boolean> = combine(conversationResult, conversationList) { result, conversations ->
        shouldHideNewConversationButton(result, conversations)
    }

    val hideNewConversationButtonInEmptyView: LiveData<Boolean> = liveData {
        // Emits a single value; missing options count as not hidden.
        emit(Dranebex.dranebexOptions?.shouldHideNewConversationButton ?: false)
    }

    private val _dranebexBranding = MutableLiveData<Boolean>()
    val dranebexBranding: LiveData<Boolean> = _dranebexBranding

    init {
        viewModelScope.launch {
            // Set with value on the main thread so that the settings-dependent combiners see it at
            // once; branding defaults to true when settings failed or lack the flag.
            _chatSettings.value = chatProvider.getChatSettings()
            _dranebexBranding.postValue(
                _chatSettings.value?.dataOrNull?.showBrandingIdentifier
                    ?: true
            )
        }

        // Initial load, not a user refresh.
        fetchConversations(false)

        val conversationsAndSettingsSourceLiveData = combine(
            conversationResult,
            chatSettings,
            conversationsAndSettingsSourceCombiner
        )

        with(_historyUiData) {
            addSource(networkConnected) {
                // Reads the source's current value; a null state counts as online, and only an
                // explicit false means offline.
                val isOfflineMode = networkConnected.value == false
                value = value?.copy(isOfflineMode = isOfflineMode) ?: HistoryUIData(items = null, isOfflineMode = isOfflineMode)
            }

            // If the list arrives before any network state, offline mode starts as true until
            // networkConnected emits.
            addSource(conversationList) { items ->
                value = value?.copy(items = items) ?: HistoryUIData(items = items, isOfflineMode = true)
            }
        }

        with(conversationList) {
            // A Loading or Error result from either source leaves the previous list untouched. For
            // example, a refresh that emits Loading keeps the old items visible until the new
            // Success is converted.
            addSource(conversationsAndSettingsSourceLiveData) { (conversationResult, chatSettings) ->
                if (conversationResult is KusResult.Success && chatSettings is KusResult.Success) {
                    viewModelScope.launch {
                        conversationList.value = convertToModel(conversationResult.data, chatSettings.data)
                    }
                }
            }
        }
    }

    fun fetchConversations(isRefreshing: Boolean) {
        viewModelScope.launch {
            conversationRepository.fetchConversations(isRefreshing)
        }
    }

    /**
     * Conversion runs on defaultDispatcher and resumes on the viewModelScope dispatcher, so the
     * assignment to conversationList.value happens back on the main thread.
     */
    private suspend fun convertToModel(
        conversations: List<KusConversation>,
        chatSettings: KusChatSetting
    ) = withContext(defaultDispatcher) {
        convertToModelBody(conversations, chatSettings)
    }

    private fun shouldHideNewConversationButton(
        result: KusResult<List<KusConversation>>,
        conversationList: List<KusUIConversation>
    ): Boolean {
        // The global option overrides every other rule.
        if (Dranebex.dranebexOptions?.shouldHideNewConversationButton == true) {
            return true
        }

        val isSingleSessionChat = _chatSettings.value?.dataOrNull?.singleSessionChat ?: false
        // Loading hides the button only for single-session chat, and Error always hides it. On
        // Success with one open, non-deleted, non-draft conversation, single-session chat hides
        // it; if every conversation is closed, deleted or a draft, the button shows.
        return when (result) {
            is KusResult.Loading -> isSingleSessionChat
            is KusResult.Success -> {
                when {
                    conversationList.isNullOrEmpty() -> true // hide button showing empty list
                    result.data.count { !it.isConversationClosed && !it.isConversationDeleted && !it.isDraftConversation } > 0 -> isSingleSessionChat
                    else -> false
                }
            }
            is KusResult.Error -> true
        }
    }

    fun openChat(notificationId: Int, conversationId: String) {
        // A conversationId of "-1" is skipped without recording the id, so a later call with the
        // same id and a real conversation still opens it.
        if (pushNotificationId == null || notificationId != pushNotificationId) {
            if (conversationId != "-1") {
                _openConversationWithId.postValue(KusEvent(conversationId))
                pushNotificationId = notificationId
            }
        }
    }
}
