/*
 * Exposes a knowledge-base lookup to React Native: getRootCategory resolves a locale, launches a
 * coroutine on the module's IO scope, and asks the core's knowledge-base provider for the root
 * category. It then settles the JS promise with the converted category or a rejection. The scope
 * is shared by every call and lasts until invalidate cancels it.
 */
package com.dranebex.chatreactnative.providers

import com.dranebex.chatreactnative.toWritableDranebexKbCategory
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@Suppress("detekt.UnusedPrivateMember")
class RNDranebexKbProvider(reactContext: ReactApplicationContext) :
  RNDranebexKbProviderSpec(reactContext) {

  /**
   * SupervisorJob keeps one failed fetch from cancelling the scope for later calls.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  override fun getName() = NAME

  override fun invalidate() {
    // Cancelled before the superclass teardown, so a fetch still running then never settles its
    // promise.
    scope.cancel()
    super.invalidate()
  }

  @ReactMethod
  override fun getRootCategory(locale: String?, promise: Promise) {
    // The root category in the given language tag, or in the device's locale without one.
    val kbLocale = locale?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()
    scope.launch {
      // Any result other than Success or Error is rejected under the same code, with a generic
      // message and no exception.
      when (val result = DranebexCore.getInstance().kusKbProvider().fetchRootCategory(kbLocale)) {
        is KusResult.Success -> promise.resolve(result.data.toWritableDranebexKbCategory())
        is KusResult.Error -> promise.reject(
          "RNDranebexKbProvider::GET_ROOT_CATEGORY_ERROR", result.exception.localizedMessage, result.exception
        )
        else -> promise.reject("RNDranebexKbProvider::GET_ROOT_CATEGORY_ERROR", "Unknown error")
      }
    }
  }

  companion object {
    const val NAME = "RNDranebexKbProvider"
  }
}
