/*
 * Bridges push-token handling to React Native: each call launches its own coroutine on the
 * module's IO scope to reach the core's push registration provider. Because the calls are
 * fire-and-forget, a setToken followed by clearToken may run concurrently and finish in either
 * order.
 */
package com.dranebex.chatreactnative.providers

import com.dranebex.core.DranebexCore
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Registers the device's push token, or deregisters the device, through the core's push
 * registration provider; JS gets no completion signal.
 */
@Suppress("detekt.UnusedPrivateMember")
class RNDranebexPushProvider(reactContext: ReactApplicationContext) :
  RNDranebexPushProviderSpec(reactContext) {

  /**
   * SupervisorJob keeps one failing registration from cancelling later ones.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  override fun getName() = NAME

  override fun invalidate() {
    // Stops pending registration work when the bridge tears the module down.
    scope.cancel()
    super.invalidate()
  }

  @ReactMethod
  override fun setToken(token: String) {
    scope.launch { DranebexCore.getInstance().kusPushRegistrationProvider().registerDeviceToken(token) }
  }

  @ReactMethod
  override fun clearToken() {
    scope.launch { DranebexCore.getInstance().kusPushRegistrationProvider().deregisterDeviceForPushNotifications() }
  }

  companion object {
    const val NAME = "RNDranebexPushProvider"
  }
}
