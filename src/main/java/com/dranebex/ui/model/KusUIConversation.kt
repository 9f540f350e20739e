package com.dranebex.ui.model

/** A conversation as the history lists it. */
internal data class KusUIConversation(
    val id: String,
    val title: String,
    val preview: String?,
    val lastMessageAt: Long?,
    val hasUnreadMessages: Boolean,
    val isClosed: Boolean,
)
