/*
 * Abstract bridge module that declares the knowledge-base root-category call, which takes an
 * optional language tag and a promise to settle.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

abstract class RNDranebexKbProviderSpec(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {

  abstract fun getRootCategory(locale: String?, promise: Promise)
}
