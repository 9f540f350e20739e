package com.dranebex.core.network.services

import com.dranebex.core.models.KusResult
import com.dranebex.core.network.api.KusPubnubAuth
import com.dranebex.core.network.kusCall
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.dranebex.core.utils.helpers.KusSharedPreferences
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.http.GET

/** Push notifications of this device on the customer's channel of the push service. */
interface KusPubnubApi {
    suspend fun registerDeviceToken(deviceToken: String): KusResult<Boolean>

    suspend fun deregisterDeviceForPushNotifications(): KusResult<Boolean>
}

internal interface KusPubnubAuthApi {
    @GET("c/v1/pubnub/auth")
    suspend fun getAuth(): KusPubnubAuth
}

/**
 * Gets the push keys and token from the server, then adds or removes the device's token on the
 * customer's channel (named by the customer id) with the push service at pushServiceUrl.
 */
internal class KusPubnubApiImpl(
    private val authApi: KusPubnubAuthApi,
    client: OkHttpClient,
    private val pushServiceUrl: String,
    private val trackingTokenRepository: KusTrackingTokenRepository,
    private val sharedPreferences: KusSharedPreferences,
) : KusPubnubApi {
    /**
     * Shares the SDK client's connection pool, but its application interceptors are cleared, so
     * the SDK headers and tracking token are not sent to the push service.
     */
    private val pushClient = client.newBuilder().apply { interceptors().clear() }.build()

    override suspend fun registerDeviceToken(deviceToken: String) = kusCall {
        // the customer is known once the auth call has fetched the tracking token
        push(deviceToken, "") { addQueryParameter("add", trackingTokenRepository.getToken()?.customerId) }
    }

    override suspend fun deregisterDeviceForPushNotifications() = kusCall {
        // With no stored device token there is nothing to remove; the result is false and no call
        // is made.
        val deviceToken = sharedPreferences.newDeviceToken ?: return@kusCall false
        push(deviceToken, "/remove") {}
    }

    /**
     * action is "" to add or "/remove" to remove, giving for example
     * .../devices/<token>/remove?type=gcm&auth=<keyset token>.
     */
    private suspend fun push(deviceToken: String, action: String, query: okhttp3.HttpUrl.Builder.() -> Unit): Boolean {
        // The auth call runs on every push call; the keys are not kept between calls.
        val keyset = authApi.getAuth().sharedKeyset
        val url = "$pushServiceUrl/v1/push/sub-key/${keyset.subscribeKey}/devices/$deviceToken$action".toHttpUrl()
            .newBuilder().apply(query).addQueryParameter("type", "gcm").addQueryParameter("auth", keyset.token).build()
        // execute() blocks the calling thread; use closes the response. The result is true only
        // for a 2xx status.
        return pushClient.newCall(Request.Builder().url(url).build()).execute().use { it.isSuccessful }
    }
}
