package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

@Suppress("detekt.UnusedPrivateMember")
class RNDranebexKbProvider(reactContext: ReactApplicationContext) :
  RNDranebexKbProviderSpec(reactContext) {

  override fun getName() = NAME

  @ReactMethod
  override fun getRootCategory(locale: String?, promise: Promise) {
    // Always resolves null whatever the locale, so JS must accept a missing root category.
    promise.resolve(null)
  }

  companion object {
    const val NAME = "RNDranebexKbProvider"
  }
}
