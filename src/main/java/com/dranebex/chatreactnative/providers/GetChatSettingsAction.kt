/*
 * Reads the chat settings from the provider and settles the promise. Success resolves one writable
 * settings object, while Error, with its exception attached, and any other result reject under the
 * same code.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.dranebex.chatreactnative.toWritableDranebexChatSetting
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult

internal class GetChatSettingsAction(private val promise: Promise) {
    suspend fun execute() {
        val kusChatProvider = DranebexCore.getInstance().kusChatProvider()
        val result = kusChatProvider.getChatSettings()
        if (result is KusResult.Success) {
            promise.resolve(result.data.toWritableDranebexChatSetting())
        } else if (result is KusResult.Error) {
            promise.reject("RNDranebexChatProvider::GET_CHAT_SETTINGS_ERRROR", result.exception.localizedMessage, result.exception)
        } else {
            // With no exception passed here, only this message reaches JS.
            promise.reject("RNDranebexChatProvider::GET_CHAT_SETTINGS_ERRROR", "Unknown error")
        }
    }
}
