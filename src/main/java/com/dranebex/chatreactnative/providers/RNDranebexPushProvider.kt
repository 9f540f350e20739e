package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

/**
 * Both token methods are no-ops here; calls from JS succeed but store nothing.
 */
@Suppress("detekt.UnusedPrivateMember")
class RNDranebexPushProvider(reactContext: ReactApplicationContext) :
  RNDranebexPushProviderSpec(reactContext) {

  override fun getName() = NAME

  @ReactMethod
  override fun setToken(token: String) {
  }

  @ReactMethod
  override fun clearToken() {
  }

  companion object {
    const val NAME = "RNDranebexPushProvider"
  }
}
