/*
 * Submits a satisfaction form body for an optional satisfaction id and conversation. It resolves
 * the promise with the converted satisfaction or rejects under this call's error code.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.chatreactnative.toWritableDranebexSatisfaction
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody

internal suspend fun submitSatisfactionFormRequest(
  conversationSatisfactionId: String?,
  postBody: KusSatisfactionNetworkPostBody,
  conversationId: String?,
  promise: Promise
) {
  // Suspends in the caller's coroutine; exceptions thrown by the provider propagate without
  // settling the promise.
  when (val result = DranebexCore.getInstance().kusChatProvider()
    .submitSatisfactionForm(
      conversationSatisfactionId,
      postBody,
      conversationId
    )) {
    is KusResult.Success -> {
      promise.resolve(result.data.toWritableDranebexSatisfaction())
    }
    is KusResult.Error -> {
      promise.reject(
        "RNDranebexChatProvider::SUBMIT_SATISFACTION_FORM_ERROR",
        result.exception.localizedMessage,
        result.exception
      )
    }
    else -> {
      // Other result types reject with a generic message and no exception.
      promise.reject(
        "RNDranebexChatProvider::SUBMIT_SATISFACTION_FORM_ERROR",
        "Unknown error"
      )
    }
  }
}
