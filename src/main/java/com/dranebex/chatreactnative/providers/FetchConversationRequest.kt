/*
 * Fetches one conversation by id through the chat provider and settles the promise once. Success
 * resolves with the conversation as a writable map for JavaScript; an error rejects with
 * FETCH_CONVERSATION_ERROR and its exception, and any other result rejects with a fixed message.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.chatreactnative.toWritableDranebexConversation
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult

internal suspend fun fetchConversationRequest(conversationId: String, promise: Promise) {
    val chatProvider = DranebexCore.getInstance().kusChatProvider()
    val fetchConversationResult = chatProvider.fetchConversation(conversationId)
    // Each branch calls resolve or reject exactly once, so the JavaScript caller always gets an
    // answer unless a call throws.
    when (fetchConversationResult) {
        is KusResult.Success -> {
            val conversation = fetchConversationResult.data
            promise.resolve(toWritableDranebexConversation(conversation))
        }
        is KusResult.Error -> promise.reject(
            "RNDranebexChatProvider::FETCH_CONVERSATION_ERROR",
            fetchConversationResult.exception.localizedMessage,
            fetchConversationResult.exception,
        )
        else -> promise.reject(
            "RNDranebexChatProvider::FETCH_CONVERSATION_ERROR",
            "Unknown error"
        )
    }
}
