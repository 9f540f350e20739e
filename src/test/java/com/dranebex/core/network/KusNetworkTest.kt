/*
 * Sends requests through the core's OkHttp client to the stub server and checks what the client
 * adds to them. A tracking token is fetched once, saved, sent in the headers, cleared after a 401
 * and fetched again. The poller-interval header reaches the poller unless its value is bad. A
 * request that fails with a URL error is retried, chat settings are fetched once, and a blank API
 * key yields an error naming apiKey.
 */
package com.dranebex.core.network

import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.core.exception.KusMissingPropertyException
import com.dranebex.core.models.KusPreferredView
import com.dranebex.core.models.KusResult
import com.dranebex.stubs.DranebexServer
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KusNetworkTest {
    private val server = DranebexServer()
    private val core = DranebexCore.init(RuntimeEnvironment.getApplication(), "key", DranebexOptions(server.baseUrl))

    @After
    fun stop() = server.close()

    /**
     * Runs a plain GET through the core's client, closes the response and returns its status code.
     */
    private fun get(path: String): Int =
        core.network.client.newCall(Request.Builder().url(server.baseUrl + path).build()).execute().use { it.code }

    @Test
    fun aTokenIsFetchedOnceSavedSentWithTheHeadersAndClearedOn401() {
        assertEquals(200, get("/c/v1/chat/settings"))
        assertEquals(200, get("/c/v1/chat/settings"))
        // Two GETs make three requests: one token fetch followed by the two settings calls.
        val (fetch, first, second) = server.requests
        assertEquals("/c/v1/tracking/tokens/current", fetch.path)
        assertEquals(3, server.requests.size)
        val token = server.tokens.keys.single()
        assertEquals(token, core.sharedPreferences.trackingToken)
        assertEquals("customer-1", core.trackingTokenRepository.getToken()?.customerId)
        for (request in listOf(first, second)) {
            // Every settings request carries the saved token and the fixed client headers.
            assertEquals(token, request.headers["x-dranebex-tracking-token"])
            assertEquals("dranebex", request.headers["x-dranebex"])
            assertEquals("customer-android", request.headers["x-dranebex-client"])
            assertEquals("en-US", request.headers["accept-language"])
            assertTrue(request.headers["user_agent"]!!.startsWith("com.dranebex.core/3.1.1"))
        }

        // Once the server forgets its tokens, the saved one fails with 401 and is cleared. The
        // next call fetches and saves a new token.
        server.tokens.clear()
        assertEquals(401, get("/c/v1/chat/settings"))
        assertNull(core.sharedPreferences.trackingToken)
        assertEquals(200, get("/c/v1/chat/settings"))
        assertEquals(server.tokens.keys.single(), core.sharedPreferences.trackingToken)
    }

    @Test
    fun thePollerIntervalHeaderReachesThePollerAndABadValueIsIgnored() {
        server.pollerInterval = "7000"
        get("/c/v1/chat/settings")
        // The header value "7000" sets an interval of 7000 ms. The non-numeric "soon" is ignored,
        // so 7000 remains and the request still gets 200.
        assertEquals(7000L, core.pollerConfigProvider.refreshInterval)
        server.pollerInterval = "soon"
        assertEquals(200, get("/c/v1/chat/settings"))
        assertEquals(7000L, core.pollerConfigProvider.refreshInterval)
    }

    @Test
    fun aUrlErrorWithNothingCachedForTheUrlRetriesTheRequest() {
        // Every request that carries the added headers fails, as one would with a bad cache entry for its url
        var failures = 0
        // OkHttp matches header names regardless of case, so "X-Dranebex" finds the header the
        // core adds. Two attempts throw before a third attempt without that header goes through
        // with 200.
        val client = core.network.client.newBuilder().addInterceptor { chain ->
            if (chain.request().header("X-Dranebex") == null) chain.proceed(chain.request())
            else throw IllegalArgumentException("unexpected url").also { failures++ }
        }.build()
        val request = Request.Builder().url(server.baseUrl + "/c/v1/chat/settings").build()
        assertEquals(200, client.newCall(request).execute().use { it.code })
        assertEquals(2, failures)
    }

    @Test
    fun chatSettingsAreFetchedOnceAndNeedAnApiKey() = runBlocking {
        server.chatSettings.putAll(mapOf("kbId" to "kb-1", "widgetType" to "KB_ONLY"))
        val settings = core.chatSettingRepository.getChatSettings().dataOrNull!!
        assertEquals("kb-1", settings.kbId)
        assertEquals(KusPreferredView.KB_ONLY, settings.widgetType)
        server.chatSettings["kbId"] = "kb-2"
        // The first result is kept, so the server's later change to kb-2 goes unseen.
        assertEquals("kb-1", core.chatSettingRepository.getChatSettings().dataOrNull?.kbId)

        // A blank API key (" ") makes getChatSettings return an Error whose exception names the
        // property apiKey.
        val withoutKey = DranebexCore.init(RuntimeEnvironment.getApplication(), " ", DranebexOptions(server.baseUrl))
        val error = withoutKey.chatSettingRepository.getChatSettings() as KusResult.Error
        assertEquals("apiKey", (error.exception as KusMissingPropertyException).propertyName)
        assertNotNull(DranebexCore.getInstance())
    }
}
