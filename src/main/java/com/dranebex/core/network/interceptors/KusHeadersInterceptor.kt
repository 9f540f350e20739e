/*
 * Adds fixed client headers, a language header and a user agent to every outgoing request, and
 * passes any poll interval found in a response header to the PollerConfigProvider. If an
 * IllegalArgumentException whose message mentions a url is thrown, it logs the cached metadata for
 * that URL and evicts that entry, or clears the whole cache when no entry matches. It then retries
 * the original request once. setCache must have been called before that recovery path runs,
 * because the cache field is lateinit.
 */
package com.dranebex.core.network.interceptors

import android.os.Build
import com.dranebex.core.listeners.PollerConfigProvider
import com.dranebex.core.utils.extensions.formattedLanguage
import com.dranebex.core.utils.log.KusLog
import java.io.File
import java.util.Locale
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.io.FileSystem
import okio.buffer

class KusHeadersInterceptor(
    val locale: Locale?,
    private val pollerConfigProvider: PollerConfigProvider
) :
    Interceptor {

    private lateinit var cache: Cache

    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            // Accept-Language comes from formattedLanguage of the given locale, or from the device
            // default language code, such as "en", when locale is null.
            val request = chain.request().newBuilder()
                .header("X-Dranebex", "dranebex")
                .header("Accept-Language", locale?.formattedLanguage() ?: Locale.getDefault().language)
                .header("x-dranebex-client", "customer-android")
                .header("x-dranebex-version", "release-v3.1.1")
                .header("Content-Type", "application/json")
                .addUserAgentHeader()
                .build()

            // The interval is read from every response, including error responses.
            chain.proceed(request).also {
                updateChatPollingInterval(it)
            }
        } catch (e: IllegalArgumentException) {
            KusLog.kusLogError("Exception thrown while intercepting the headers 3.1.1")
            // Only messages containing "url", ignoring case, take the cache recovery path; any
            // other IllegalArgumentException is rethrown unchanged.
            if (e.message?.contains("url", true) == true) {
                val nextRequest = chain.request()
                val cacheDeleted = deleteCacheEntry(nextRequest.url, e)
                KusLog.kusLogInfo("Cache deleted = $cacheDeleted")
                // The retry sends the untouched original request, so it carries none of the
                // headers added above, and an exception from this second proceed is not caught
                // here.
                chain.proceed(nextRequest)
            } else {
                throw e
            }
        }
    }

    /**
     * A missing header gives null and nothing is updated. A non-numeric value such as "abc" makes
     * toLong throw, and that exception is swallowed, so updateRefreshInterval is not called.
     */
    private fun updateChatPollingInterval(response: Response) {
        try {
            val interval =
                response.headers["x-dranebex-chat-messages-global-poller"]?.toLong()
            if (interval != null) {
                pollerConfigProvider.updateRefreshInterval(interval)
            }
        } catch (_: NumberFormatException) {
            // ignore a non-numeric header value
        }
    }

    /**
     * The entry is read before it is evicted, because eviction removes the file that
     * readCacheEntry opens. The result reports only whether a matching entry was removed.
     */
    private fun deleteCacheEntry(urlToDelete: HttpUrl, cause: Throwable): Boolean {
        val cacheEntry = readCacheEntry(urlToDelete) ?: "Empty cache entry."
        val cacheEntryEvicted = evictCorruptedCacheEntry(urlToDelete)
        reportUrlCacheException(cacheEntry, cause)
        return cacheEntryEvicted
    }

    /**
     * Requires setCache to have been called first, or the lateinit cache throws. Reads the entry's
     * metadata file, which is named "<key>.0", or gives null when the cache holds no such file.
     */
    private fun readCacheEntry(url: HttpUrl): String? {
        val urlKey = Cache.key(url)
        val cacheEntryMetadataFile = File(cache.directory, "$urlKey.0")
        if (!FileSystem.SYSTEM.exists(cacheEntryMetadataFile)) return null

        return FileSystem.SYSTEM.source(cacheEntryMetadataFile).buffer().use { it.readUtf8() }
    }

    private fun evictCorruptedCacheEntry(httpUrl: HttpUrl): Boolean {
        val urlToEvict = httpUrl.toString()
        var cacheEntryEvicted = false
        KusLog.kusLogInfo("Searching for matching url: $urlToEvict")

        // Removing through this iterator deletes the entry from the cache, and the loop keeps
        // going, so every matching URL is removed, not just the first.
        val urlsIterator = cache.urls()
        while (urlsIterator.hasNext()) {
            if (urlsIterator.next() == urlToEvict) {
                KusLog.kusLogInfo("Found matching URL and Evicting cache entry.")
                urlsIterator.remove()
                cacheEntryEvicted = true
            }
        }
        if (!cacheEntryEvicted) {
            KusLog.kusLogInfo("No matching URL found.")
            // When nothing matched, every entry is cleared, yet the method still returns false.
            cache.evictAll()
        }

        return cacheEntryEvicted
    }

    private fun reportUrlCacheException(cacheEntry: String, cause: Throwable) {
        KusLog.kusLogError("*** CACHE ENTRY START ***")
        KusLog.kusLogInfo(cacheEntry)
        KusLog.kusLogInfo("Reported exception on our end was : ${cause.message} ")
        KusLog.kusLogError("*** CACHE ENTRY END ***")
    }

    /**
     * Any failure while building the user agent is logged, and the builder is returned without
     * that header, so the request still goes out.
     */
    private fun Request.Builder.addUserAgentHeader(): Request.Builder {
        try {
            header(
                "User_Agent",
                this@KusHeadersInterceptor.getUserAgentHeaderValue()
            )
        } catch (e: Exception) {
            KusLog.kusLogInfo("Error while adding UserAgentHeader", e)
        }
        return this
    }

    fun getUserAgentHeaderValue(): String {
        return "com.dranebex.core/3.1.1 (${Build.MODEL}; android ${Build.VERSION.RELEASE};)"
    }

    fun setCache(cache: Cache) {
        this.cache = cache
    }
}
