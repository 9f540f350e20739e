/*
 * Looks up one conversation by id through the provider and settles the promise with it as a single
 * writable conversation, not an array. Error rejects with the exception's message and the
 * exception itself, and any other result rejects with a plain message.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.chatreactnative.toWritableDranebexConversation
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult

internal class GetConversationAction(private val conversationId: String, private val promise: Promise) {
    suspend fun execute() {
        val kusChatProvider = DranebexCore.getInstance().kusChatProvider()
        val result = kusChatProvider.getConversation(conversationId)
        if (result is KusResult.Success) {
            promise.resolve(result.data.toWritableDranebexConversation())
        } else if (result is KusResult.Error) {
            promise.reject("RNDranebexChatProvider::GET_CONVERSATION_ERROR", result.exception.localizedMessage, result.exception)
        } else {
            promise.reject("RNDranebexChatProvider::GET_CONVERSATION_ERROR", "Unknown error")
        }
    }
}
