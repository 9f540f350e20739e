/*
 * Registers the SDK's native modules with React Native and supplies no view managers. React Native
 * calls createNativeModules with the app's context and exposes each module returned to JS.
 */
package com.dranebex.chatreactnative

import com.dranebex.chatreactnative.providers.RNDranebexChatProvider
import com.dranebex.chatreactnative.providers.RNDranebexKbProvider
import com.dranebex.chatreactnative.providers.RNDranebexPushProvider
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Hands React Native the chat, knowledge base and push modules. */
class DranebexReactPackage : ReactPackage {
    /**
     * Three modules, each built around the same context; each call builds a new set.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(RNDranebexChatProvider(reactContext), RNDranebexKbProvider(reactContext), RNDranebexPushProvider(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
