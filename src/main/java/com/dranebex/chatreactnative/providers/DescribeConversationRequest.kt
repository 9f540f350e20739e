/*
 * Passes a conversation id and an attribute map to the provider's describeConversation call and
 * settles the promise with the outcome. It resolves with the success data or rejects with
 * DESCRIBE_CONVERSATION_ERROR.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult

internal suspend fun describeConversationRequest(
    conversationId: String,
    attrMap: Map<String, Any>,
    promise: Promise,
) {
    val chatProvider = DranebexCore.getInstance().kusChatProvider()
    val describeConversationResult = chatProvider.describeConversation(
        conversationId, attrMap
    )
    // The success data goes to the bridge unconverted, unlike the conversation requests; a result
    // that is neither success nor error gets a fixed message and no exception.
    when (describeConversationResult) {
        is KusResult.Success -> promise.resolve(describeConversationResult.data)
        is KusResult.Error -> promise.reject(
            "RNDranebexChatProvider::DESCRIBE_CONVERSATION_ERROR",
            describeConversationResult.exception.localizedMessage,
            describeConversationResult.exception,
        )
        else -> promise.reject(
            "RNDranebexChatProvider::DESCRIBE_CONVERSATION_ERROR", "Unknown error"
        )
    }
}
