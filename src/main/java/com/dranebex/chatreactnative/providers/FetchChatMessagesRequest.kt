package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult

internal suspend fun fetchChatMessagesRequest(
    conversationId: String,
    pageSize: Double,
    startTimeToken: Double,
    promise: Promise,
) {
    val chatProvider = DranebexCore.getInstance().kusChatProvider()
    // Both numbers arrive as Double from JavaScript and are truncated toward zero by toInt; a
    // token above Int range is clamped, for example 3.0e10 becomes 2147483647.
    val fetchChatMessagesResult =
        chatProvider.fetchChatMessages(conversationId, pageSize.toInt(), startTimeToken.toInt())
    // Success data is resolved without conversion.
    when (fetchChatMessagesResult) {
        is KusResult.Success -> promise.resolve(fetchChatMessagesResult.data)
        is KusResult.Error -> promise.reject(
            "RNDranebexChatProvider::FETCH_CHAT_MESSAGES_ERROR",
            fetchChatMessagesResult.exception.localizedMessage,
            fetchChatMessagesResult.exception
        )
        else -> promise.reject(
            "RNDranebexChatProvider::FETCH_CHAT_MESSAGES_ERROR",
            "Unknown error"
        )
    }
}
