/*
 * Checks a push device token, stores it in shared preferences and then registers it with the
 * Pubnub service. Deregistration is passed straight to that service.
 */
package com.dranebex.core.providers

import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.models.KusResult
import com.dranebex.core.network.services.KusPubnubApi
import com.dranebex.core.utils.helpers.KusSharedPreferences
import com.dranebex.core.utils.log.KusLog

internal class KusPushRegistrationProviderImpl(
    private val pubnubService: KusPubnubApi,
    private val sharedPreferences: KusSharedPreferences,
) : KusPushRegistrationProvider {
    override suspend fun registerDeviceToken(deviceToken: String?): KusResult<Boolean> {
        // A null, empty or whitespace-only token returns an error and is neither stored nor sent.
        if (deviceToken.isNullOrBlank()) {
            return KusResult.Error(KusApplicationException("Blank device token"))
        }
        KusLog.kusLogDebug("Saving New Device Token")
        // The token is stored before the service call, and success is returned without checking
        // what that call returns.
        sharedPreferences.newDeviceToken = deviceToken
        pubnubService.registerDeviceToken(deviceToken)
        return KusResult.Success(true)
    }
    override suspend fun deregisterDeviceForPushNotifications(): KusResult<Boolean> {
        return pubnubService.deregisterDeviceForPushNotifications()
    }
}
