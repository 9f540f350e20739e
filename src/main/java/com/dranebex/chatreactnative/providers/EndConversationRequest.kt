/*
 * Asks the chat provider to end the conversation with the given id and settles the promise with
 * the result. Success resolves with the returned conversation as a writable map; errors and
 * unrecognized results reject with END_CONVERSATION_ERROR.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.chatreactnative.toWritableDranebexConversation
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult

internal suspend fun endConversationRequest(
    conversationId: String,
    promise: Promise,
) {
    val chatProvider = DranebexCore.getInstance().kusChatProvider()
    val endConversationResult = chatProvider.endConversation(conversationId)
    when (endConversationResult) {
        is KusResult.Success -> {
            // Unlike creation, the whole success data here is the conversation, so all of it is
            // converted for the bridge.
            val limitedConversationMap =
                toWritableDranebexConversation(endConversationResult.data)
            promise.resolve(limitedConversationMap)
        }
        is KusResult.Error -> promise.reject(
            "RNDranebexChatProvider::END_CONVERSATION_ERROR",
            endConversationResult.exception.localizedMessage,
            endConversationResult.exception
        )
        else -> promise.reject(
            "RNDranebexChatProvider::END_CONVERSATION_ERROR", "Unknown error"
        )
    }
}
