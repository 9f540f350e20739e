/*
 * Sends a message with optional text, action, attachment files and conversation through the core
 * chat provider. Success resolves with the converted message, and Error rejects with the
 * exception's localized message.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.chatreactnative.toWritableDranebexChatMessage
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusMessageAction
import java.io.File

internal suspend fun sendChatMessageRequest(
  message: String?,
  messageAction: KusMessageAction?,
  attachments: List<File>?,
  conversationId: String?,
  promise: Promise
) {
  // Suspends in the caller's coroutine; an exception thrown by the provider is not caught here and
  // propagates without settling the promise.
  when (val result = DranebexCore.getInstance().kusChatProvider()
    .sendMessageWithAttachments(
      message,
      messageAction,
      attachments,
      conversationId
    )) {
    is KusResult.Success -> {
      promise.resolve(result.data.toWritableDranebexChatMessage())
    }
    is KusResult.Error -> {
      promise.reject(
        "RNDranebexChatProvider::SEND_CHAT_MESSAGE_ERROR",
        result.exception.localizedMessage,
        result.exception
      )
    }
    else -> {
      // Other result types reject with a generic message and no exception.
      promise.reject(
        "RNDranebexChatProvider::SEND_CHAT_MESSAGE_ERROR",
        "Unknown error"
      )
    }
  }
}
