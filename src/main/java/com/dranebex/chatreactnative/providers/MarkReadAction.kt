/*
 * Marks the listed messages of one conversation as read, then resolves the promise with null;
 * markRead's return value is not examined.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.core.DranebexCore

internal class MarkReadAction(private val conversationId: String, private val messageIdsList: List<String>, private val promise: Promise) {
    suspend fun execute() {
        val kusChatProvider = DranebexCore.getInstance().kusChatProvider()
        kusChatProvider.markRead(conversationId, messageIdsList)
        promise.resolve(null)
    }
}
