/*
 * Builds the SDK's object graph once and keeps it in a process-wide singleton. init constructs
 * everything in order: preferences, tracking token store, network module, APIs, repositories and
 * then providers. It then stores the instance and attaches remote logging to the network client.
 * getInstance returns the stored instance, or throws KusMissingPropertyException until init has
 * run. Calling init again replaces the stored instance, but code holding the old one keeps using
 * it.
 */
package com.dranebex.core

import android.app.Application
import com.dranebex.core.exception.KusMissingPropertyException
import com.dranebex.core.listeners.PollerConfigProvider
import com.dranebex.core.network.KusNetworkModule
import com.dranebex.core.network.services.KusChatApi
import com.dranebex.core.network.services.KusPubnubApiImpl
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.providers.KusChatProviderImpl
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.core.providers.KusKbProviderImpl
import com.dranebex.core.providers.KusPushRegistrationProvider
import com.dranebex.core.providers.KusPushRegistrationProviderImpl
import com.dranebex.core.repository.kb.KusKbRepository
import com.dranebex.core.repository.kb.KusKbRepositoryImpl
import com.dranebex.core.repository.KusChatSettingRepository
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.dranebex.core.utils.ChatAssistantRulesEngine
import com.dranebex.core.utils.helpers.KusSharedPreferences
import com.dranebex.core.utils.log.KusRemoteLog
import java.util.Locale
import retrofit2.create

/**
 * The core library. [init] builds the network layer, the repositories and the providers once;
 * [getInstance] hands them out.
 */
class DranebexCore private constructor(
    application: Application,
    apiKey: String,
    internal val options: DranebexOptions,
) {
    /**
     * Properties initialise from top to bottom, and each later one uses earlier ones, so their
     * order cannot be changed freely.
     */
    internal val sharedPreferences = KusSharedPreferences(application)
    internal val trackingTokenRepository = KusTrackingTokenRepository(sharedPreferences)
    val pollerConfigProvider = PollerConfigProvider()
    /**
     * trimEnd removes every trailing slash from baseUrl, so "…/api//" becomes "…/api".
     */
    internal val network = KusNetworkModule(
        application,
        options.baseUrl.trimEnd('/'),
        pollerConfigProvider,
        trackingTokenRepository
    )
    /**
     * Retrofit's create extension takes the service interface from the expected type, which is
     * KusChatApi here. The later calls take their type from the constructor parameter they fill.
     */
    private val chatApi: KusChatApi = network.retrofit.create()
    val chatSettingRepository = KusChatSettingRepository(apiKey, chatApi, network.moshi)
    /**
     * The chat provider shares chatApi, the Moshi instance and chatSettingRepository with the
     * knowledge base side. Its rules engine receives the default locale and the user-agent value
     * once, when the core is built.
     */
    private val chatProvider: KusChatProvider = KusChatProviderImpl(
        chatApi,
        network.moshi,
        chatSettingRepository,
        ChatAssistantRulesEngine(Locale.getDefault(), network.headersInterceptor.getUserAgentHeaderValue())
    )

    val kbRepository: KusKbRepository = KusKbRepositoryImpl(network.retrofit.create(), network.moshi)
    private val kbProvider: KusKbProvider = KusKbProviderImpl(kbRepository, chatSettingRepository)
    /**
     * The push API uses pushServiceUrl with its trailing slashes removed, or network.baseUrl when
     * pushServiceUrl is null. The push API and the push provider are given the same preferences
     * instance.
     */
    private val pushRegistrationProvider: KusPushRegistrationProvider = KusPushRegistrationProviderImpl(
        KusPubnubApiImpl(
            network.retrofit.create(),
            network.client,
            options.pushServiceUrl?.trimEnd('/') ?: network.baseUrl,
            trackingTokenRepository,
            sharedPreferences
        ),
        sharedPreferences
    )

    fun kusChatProvider(): KusChatProvider = chatProvider

    fun kusKbProvider(): KusKbProvider = kbProvider

    fun kusPushRegistrationProvider(): KusPushRegistrationProvider = pushRegistrationProvider

    companion object {
        @Volatile
        private var instance: DranebexCore? = null

        /** The options given at init; null before it. */
        val dranebexOptions: DranebexOptions?
            get() = instance?.options

        @JvmStatic
        fun init(application: Application, apiKey: String, options: DranebexOptions): DranebexCore =
            DranebexCore(application, apiKey, options).also {
                // The instance is stored before remote logging is attached to the network client
                // and base URL.
                instance = it
                KusRemoteLog.attach(it.network.client, it.network.baseUrl)
            }

        /**
         * getInstance throws rather than returning null, so every caller depends on init having
         * run first.
         */
        @JvmStatic
        fun getInstance(): DranebexCore =
            instance ?: throw KusMissingPropertyException("DranebexCore.init")

        /** The public address of the knowledge base with this subdomain. */
        fun kbBaseUrl(subdomain: String?): String =
            "${instance?.network?.baseUrl.orEmpty()}/kb/$subdomain"
    }
}
