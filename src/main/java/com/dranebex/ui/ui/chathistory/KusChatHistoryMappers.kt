package com.dranebex.ui.ui.chathistory

import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.model.KusUIConversation
import com.dranebex.ui.utils.KusNetworkMonitor
import com.dranebex.ui.utils.reconnectEvents

/** What the history shows: its conversations, and whether the device is offline. */
internal data class HistoryUIData(val items: List<KusUIConversation>?, val isOfflineMode: Boolean)

/** The settings' greeting while chat is online, their offline message while it is not. */
internal val greetingTextCombiner = { availability: KusChatAvailability, settings: KusResult<KusChatSetting> ->
    if (availability == KusChatAvailability.KUS_ONLINE) settings.dataOrNull?.greetingMessage
    else settings.dataOrNull?.offlineMessage
}

/** The settings' waiting time, only while chat is online. */
internal val waitingTextCombiner = { availability: KusChatAvailability, settings: KusResult<KusChatSetting> ->
    settings.dataOrNull?.waitingMessage?.takeIf { availability == KusChatAvailability.KUS_ONLINE }
}

/**
 * Passes the connected state through unchanged.
 */
internal fun networkStateMapper(): (Boolean) -> Boolean = { connected -> connected }

/** An event that is true when the device connects again after being offline. */
internal fun networkReconnectMapper(networkMonitor: KusNetworkMonitor): (Boolean) -> KusEvent<Boolean> =
    reconnectEvents(networkMonitor.observeNetworkState().value == false)

/**
 * Whether the empty view shows (nothing listed once loaded, or offline), and its text: the
 * greeting while online and chat is open, else the offline message.
 */
internal val emptyChatHistoryCombiner = {
        result: KusResult<List<KusConversation>>, connected: Boolean, availability: KusChatAvailability,
        settings: KusResult<KusChatSetting>, conversations: List<KusUIConversation> ->
    val show = conversations.isEmpty() && (result is KusResult.Success || !connected)
    val text = if (connected && availability == KusChatAvailability.KUS_ONLINE) settings.dataOrNull?.greetingMessage
    else settings.dataOrNull?.offlineMessage
    show to text.orEmpty()
}

/**
 * Pairs both results so they can be observed as one value.
 */
internal val conversationsAndSettingsSourceCombiner =
    { conversations: KusResult<List<KusConversation>>, settings: KusResult<KusChatSetting> -> conversations to settings }

/**
 * The conversations the history lists, latest first: neither deleted nor drafts; one without a
 * title takes its preview, or the team's name.
 */
internal fun convertToModelBody(conversations: List<KusConversation>, chatSettings: KusChatSetting) =
    conversations.filter { !it.isConversationDeleted && !it.isDraftConversation }
        .sortedByDescending { it.lastMessageAt ?: it.createdAt ?: 0 }
        .map {
            // The title falls back to the preview, then to the team's name, then to an empty
            // string. Any unread count above zero sets the unread mark.
            KusUIConversation(
                it.id, it.title ?: it.preview ?: chatSettings.teamName.orEmpty(), it.preview, it.lastMessageAt,
                it.unreadCount > 0, it.isConversationClosed
            )
        }
