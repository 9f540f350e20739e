package com.dranebex.core

/**
 * The options given at init. baseUrl is the address of the Dranebex server; pushServiceUrl that of
 * the push service (baseUrl when not given).
 */
data class DranebexOptions(
    val baseUrl: String,
    val knowledgeBaseId: String? = null,
    val shouldHideNewConversationButton: Boolean = false,
    val pushServiceUrl: String? = null,
)
