/*
 * Abstract bridge module that declares the push calls; neither call takes a promise, so neither
 * returns a result.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

abstract class RNDranebexPushProviderSpec(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  abstract fun setToken(token: String)

  abstract fun clearToken()
}
