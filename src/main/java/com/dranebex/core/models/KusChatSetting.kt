package com.dranebex.core.models

/**
 * The organisation's chat settings. Chat is disabled when enabled is false, and otherwise open
 * while businessSchedule (if any) is; assistantRules pick the assistant that greets. The messages
 * are shown in the chat screens: the greeting and waiting time while chat is online, the offline
 * message while it is not.
 */
data class KusChatSetting(
    val kbId: String? = null,
    val widgetType: KusPreferredView = KusPreferredView.CHAT_HISTORY,
    val showBrandingIdentifier: Boolean? = null,
    val singleSessionChat: Boolean? = null,
    val enabled: Boolean = true,
    val businessSchedule: KusSchedule? = null,
    val assistantRules: List<KusAssistantRule>? = null,
    val assistants: List<KusAssistant>? = null,
    val teamName: String? = null,
    val greetingMessage: String? = null,
    val waitingMessage: String? = null,
    val offlineMessage: String? = null,
    val teamAvatarUrl: String? = null,
    val offHoursImageUrl: String? = null,
)

/** An assistant and the messages it greets a conversation with. */
data class KusAssistant(val id: String, val name: String? = null, val avatarUrl: String? = null, val greeting: List<String>? = null)

/** Which screen the UI opens with. */
enum class KusPreferredView { DEFAULT, CHAT_HISTORY, CHAT_ONLY, KNOWLEDGE_BASE_HOME, KB_ONLY }
