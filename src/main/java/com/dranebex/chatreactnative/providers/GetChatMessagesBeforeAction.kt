/*
 * Loads up to count messages of one conversation sent before a timestamp and settles the given
 * promise. execute suspends on the provider call, then resolves a writable array on Success, or
 * rejects under one code on Error and on any other result.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.chatreactnative.ArrayUtil
import com.dranebex.chatreactnative.toWritableDranebexChatMessage
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult

internal class GetChatMessagesBeforeAction(
        private val conversationId: String,
        private val timestamp: Double,
        private val count: Double,
        private val promise: Promise) {
    suspend fun execute() {
        val kusChatProvider = DranebexCore.getInstance().kusChatProvider()
        // toLong drops any fraction of the timestamp and toInt drops any fraction of count, so a
        // count of 20.0 asks for 20 messages.
        val result = kusChatProvider.getChatMessagesBeforeTimestamp(conversationId, timestamp.toLong(), count.toInt())
        if (result is KusResult.Success) {
            // Like the other actions, the messages are mapped to writable types first: the bridge
            // carries nothing else to JS.
            promise.resolve(ArrayUtil.toWritableArray(result.data.map { it.toWritableDranebexChatMessage() }.toTypedArray()))
        } else if (result is KusResult.Error) {
            promise.reject("RNDranebexChatProvider::GET_CHAT_MESSAGES_BEFORE_ERROR", result.exception.localizedMessage, result.exception)
        } else {
            promise.reject("RNDranebexChatProvider::GET_CHAT_MESSAGES_BEFORE_ERROR", "Unknown error")
        }
    }
}
