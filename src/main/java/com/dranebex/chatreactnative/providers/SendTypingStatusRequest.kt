/*
 * Sends a typing status for a conversation through the core chat provider and settles the promise
 * with the outcome.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusTypingStatus

internal suspend fun sendTypingStatusRequest(
  conversationId: String,
  status: KusTypingStatus,
  promise: Promise
) {
  when (val result = DranebexCore.getInstance().kusChatProvider()
    .sendTypingStatus(conversationId, status)) {
    is KusResult.Success -> {
      // Resolves with the result data unconverted, unlike the other senders, which map their data
      // to a writable object.
      promise.resolve(result.data)
    }
    is KusResult.Error -> {
      promise.reject(
        "RNDranebexChatProvider::SEND_TYPING_STATUS_ERROR",
        result.exception.localizedMessage,
        result.exception
      )
    }
    else -> {
      promise.reject(
        "RNDranebexChatProvider::SEND_TYPING_STATUS_ERROR",
        "Unknown error"
      )
    }
  }
}
