package com.dranebex.core.models

/**
 * The organisation's chat settings.
 */
data class KusChatSetting(
    val kbId: String? = null,
    val widgetType: KusPreferredView = KusPreferredView.CHAT_HISTORY,
    val showBrandingIdentifier: Boolean? = null,
    val singleSessionChat: Boolean? = null,
)

/** Which screen the UI opens with. */
enum class KusPreferredView { DEFAULT, CHAT_HISTORY, CHAT_ONLY, KNOWLEDGE_BASE_HOME, KB_ONLY }
