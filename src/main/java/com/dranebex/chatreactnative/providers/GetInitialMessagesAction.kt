/*
 * Requests the initial messages from the provider with no arguments and settles the promise.
 * execute suspends until the result comes back, maps each message of a Success to its writable
 * form and resolves one writable array. Error and any other result reject under one code.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.chatreactnative.ArrayUtil
import com.dranebex.chatreactnative.toWritableDranebexChatMessage
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult

internal class GetInitialMessagesAction(private val promise: Promise) {
    suspend fun execute() {
        val kusChatProvider = DranebexCore.getInstance().kusChatProvider()
        val result = kusChatProvider.getInitialMessages()
        if (result is KusResult.Success) {
            val dataArray = result.data.map { message ->
                message.toWritableDranebexChatMessage()
            }.toTypedArray()
            val writableArray = ArrayUtil.toWritableArray(dataArray)
            promise.resolve(writableArray)
        } else if (result is KusResult.Error) {
            // The exception goes along as the cause, not just its message.
            promise.reject("RNDranebexChatProvider::GET_INITIAL_MESSAGES_ERROR", result.exception.localizedMessage, result.exception)
        } else {
            promise.reject("RNDranebexChatProvider::GET_INITIAL_MESSAGES_ERROR", "Unknown error")
        }
    }
}
