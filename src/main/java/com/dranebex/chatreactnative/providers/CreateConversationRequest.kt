/*
 * Reads a title and a list of message strings from a JavaScript options map, has the DranebexCore
 * chat provider create a conversation with them, and settles the promise once. Success resolves
 * with a writable conversation map; any other result rejects with CREATE_CONVERSATION_ERROR.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.dranebex.chatreactnative.ArrayUtil
import com.dranebex.chatreactnative.toWritableDranebexConversation
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult

internal suspend fun createConversationRequest(
    newConversationOptions: ReadableMap,
    promise: Promise,
) {
    val conversationTitle: String?
    val initialMessages: List<String>
    newConversationOptions.let {
        conversationTitle = it.getString("title")
        // Each array element must be a string; any other value makes the cast throw before the
        // provider is called.
        initialMessages = ArrayUtil.toArray(it.getArray("messages"))
            .map { item -> item as String }
    }
    val chatProvider = DranebexCore.getInstance().kusChatProvider()
    val conversationResult = chatProvider.createConversation(
        conversationTitle, initialMessages, listOf()
    )
    when (conversationResult) {
        is KusResult.Success -> {
            // Only the first component of the success data is converted and returned to
            // JavaScript.
            val conversationMap =
                toWritableDranebexConversation(conversationResult.data.first)
            promise.resolve(conversationMap)
        }
        is KusResult.Error -> promise.reject(
            "RNDranebexChatProvider::CREATE_CONVERSATION_ERROR",
            conversationResult.exception.localizedMessage, conversationResult.exception
        )
        else -> promise.reject(
            "RNDranebexChatProvider::CREATE_CONVERSATION_ERROR",
            "Unknown error"
        )
    }
}
