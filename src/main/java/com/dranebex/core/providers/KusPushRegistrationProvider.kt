package com.dranebex.core.providers

import com.dranebex.core.models.KusResult

/** Push notifications for this device: register its token, or deregister it. */
interface KusPushRegistrationProvider {
    /**
     * The token is nullable, and the outcome comes back as a KusResult of Boolean.
     */
    suspend fun registerDeviceToken(deviceToken: String?): KusResult<Boolean>

    suspend fun deregisterDeviceForPushNotifications(): KusResult<Boolean>
}
