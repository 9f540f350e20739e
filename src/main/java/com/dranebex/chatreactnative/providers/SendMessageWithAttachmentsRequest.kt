/*
 * Sends a text body with a required action and no files, passing isFirstMessage through. It
 * settles the promise with the converted message or rejects under this call's own error code.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.chatreactnative.toWritableDranebexChatMessage
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusMessageAction

internal suspend fun sendMessageWithAttachmentsRequest(
  body: String?,
  messageAction: KusMessageAction,
  conversationId: String?,
  isFirstMessage: Boolean,
  promise: Promise
) {
  // An empty list rather than null is passed for attachments, so this send carries no files.
  when (val result = DranebexCore.getInstance().kusChatProvider()
    .sendMessageWithAttachments(
      body,
      messageAction,
      emptyList(),
      conversationId,
      isFirstMessage
    )) {
    is KusResult.Success -> {
      promise.resolve(result.data.toWritableDranebexChatMessage())
    }
    is KusResult.Error -> {
      promise.reject(
        "RNDranebexChatProvider::SEND_MESSAGE_WITH_ATTACHMENTS_ERROR",
        result.exception.localizedMessage,
        result.exception
      )
    }
    else -> {
      // Any result besides Success or Error rejects with a generic message and no exception.
      promise.reject(
        "RNDranebexChatProvider::SEND_MESSAGE_WITH_ATTACHMENTS_ERROR",
        "Unknown error"
      )
    }
  }
}
