/*
 * An instance is a function value of type (KusResult<KusChatAvailability>) -> Unit, so it can be
 * handed wherever such a callback is expected. Each call settles the captured promise from the
 * result.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusResult

internal class IsChatAvailableCallback(private val promise: Promise) : (KusResult<KusChatAvailability>) -> Unit {
    override fun invoke(result: KusResult<KusChatAvailability>) {
        if (result is KusResult.Success) {
            // The availability's name (e.g. "KUS_ONLINE"): the bridge carries no enum to JS.
            promise.resolve(result.data.name)
        } else if (result is KusResult.Error) {
            promise.reject("RNDranebexChatProvider::IS_CHAT_AVAILABLE_ERROR", result.exception.localizedMessage)
        } else {
            // Any other result is rejected with its toString text.
            promise.reject("RNDranebexChatProvider::IS_CHAT_AVAILABLE_ERROR", result.toString())
        }
    }
}
