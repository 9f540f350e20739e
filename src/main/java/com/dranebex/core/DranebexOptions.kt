package com.dranebex.core

/**
 * The options given at init. baseUrl is the address of the Dranebex server.
 */
data class DranebexOptions(
    val baseUrl: String,
    val knowledgeBaseId: String? = null,
    val shouldHideNewConversationButton: Boolean = false,
)
