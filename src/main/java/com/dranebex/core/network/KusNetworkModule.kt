/*
 * Builds the SDK's JSON mapper, HTTP client and Retrofit instance in a fixed order. Moshi comes
 * first because the tracking token interceptor and the Retrofit converter both use it. The headers
 * interceptor is then registered on the client and handed that client's disk cache once the client
 * exists. Retrofit is built last, over the same client. Every request made through retrofit passes
 * the headers interceptor first, then the tracking token interceptor.
 */
package com.dranebex.core.network

import android.content.Context
import com.dranebex.core.adapters.moshi.chat.KusChatMessageJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusChatSatisfactionFormJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusChatSatisfactionJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusMessageTemplateJsonAdapter
import com.dranebex.core.listeners.PollerConfigProvider
import com.dranebex.core.network.interceptors.KusHeadersInterceptor
import com.dranebex.core.network.interceptors.KusTrackingTokenInterceptor
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import java.util.Locale
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The one HTTP client of the SDK, with the headers and tracking token interceptors, and the
 * Retrofit and Moshi set up over it.
 */
internal class KusNetworkModule(
    context: Context,
    val baseUrl: String,
    pollerConfigProvider: PollerConfigProvider,
    trackingTokenRepository: KusTrackingTokenRepository,
) {
    /**
     * The four custom adapters are added before KotlinJsonAdapterFactory, so Moshi asks them first
     * for their own types; the reflective factory reads every other Kotlin class.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(KusChatMessageJsonAdapter())
        .add(KusChatSatisfactionJsonAdapter())
        .add(KusChatSatisfactionFormJsonAdapter())
        .add(KusMessageTemplateJsonAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Kept as a field built before the client, so the same instance can be added to the client and
     * then given that client's cache.
     */
    val headersInterceptor = KusHeadersInterceptor(Locale.getDefault(), pollerConfigProvider)

    /**
     * The response cache holds 10 × 1024 × 1024 = 10,485,760 bytes under the app's cache
     * directory; the `!!` below holds because the cache is set on this builder.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .cache(Cache(File(context.cacheDir, "dranebex_http"), 10L * 1024 * 1024))
        .addInterceptor(headersInterceptor)
        .addInterceptor(KusTrackingTokenInterceptor(moshi, baseUrl, trackingTokenRepository))
        .build()
        .also { headersInterceptor.setCache(it.cache!!) }

    /**
     * The trailing slash lets relative paths such as c/v1/chat/settings resolve under baseUrl
     * instead of replacing its last path segment.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl("$baseUrl/")
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
}
