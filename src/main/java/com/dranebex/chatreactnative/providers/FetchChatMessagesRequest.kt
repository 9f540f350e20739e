package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.chatreactnative.ArrayUtil
import com.dranebex.chatreactnative.toWritableDranebexChatMessage
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult

internal suspend fun fetchChatMessagesRequest(
    conversationId: String,
    pageSize: Double,
    startTimeToken: Double,
    promise: Promise,
) {
    val chatProvider = DranebexCore.getInstance().kusChatProvider()
    // Both numbers arrive as Double from JavaScript; the page size is truncated toward zero by
    // toInt, and the start time (epoch milliseconds) by toLong, which holds any message time.
    val fetchChatMessagesResult =
        chatProvider.fetchChatMessages(conversationId, pageSize.toInt(), startTimeToken.toLong())
    // The messages are converted to writable maps, the only form the bridge carries to JS.
    when (fetchChatMessagesResult) {
        is KusResult.Success -> promise.resolve(
            ArrayUtil.toWritableArray(
                fetchChatMessagesResult.data.map { it.toWritableDranebexChatMessage() }.toTypedArray()
            )
        )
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
