/*
 * Fetches one page of conversations through the chat provider from DranebexCore and settles the
 * React Native promise with the outcome. execute suspends on fetchConversations, maps each
 * conversation of a Success into its writable form and resolves one writable array. An Error or
 * any other result rejects under one fixed code.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.chatreactnative.ArrayUtil
import com.dranebex.chatreactnative.toWritableDranebexConversation
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult

internal class FetchConversationsAction(private val page: Double, private val pageSize: Double, private val promise: Promise) {
    suspend fun execute() {
        val kusChatProvider = DranebexCore.getInstance().kusChatProvider()
        // Page values arrive as Double and toInt truncates, so a page of 2.9 becomes 2.
        val result = kusChatProvider.fetchConversations(page.toInt(), pageSize.toInt())
        if (result is KusResult.Success) {
            val dataArray = result.data.map { conversation ->
                conversation.toWritableDranebexConversation()
            }.toTypedArray()
            val writableArray = ArrayUtil.toWritableArray(dataArray)
            promise.resolve(writableArray)
        } else if (result is KusResult.Error) {
            promise.reject("RNDranebexChatProvider::FETCH_CONVERSATIONS_ERROR", result.exception.localizedMessage, result.exception)
        } else {
            promise.reject("RNDranebexChatProvider::FETCH_CONVERSATIONS_ERROR", "Unknown error")
        }
    }
}
