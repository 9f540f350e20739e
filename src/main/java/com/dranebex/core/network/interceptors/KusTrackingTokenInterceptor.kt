/*
 * Attaches a tracking token header to each request. When the repository holds no token, it first
 * fetches one from the current-token endpoint under baseUrl and saves it. Every call sent from
 * here goes through proceedDeletingTokenOnError, which clears the stored token on a 401 so that
 * the next request fetches a fresh one. Any exception falls back to sending the original request
 * without the token header.
 */
package com.dranebex.core.network.interceptors

import com.dranebex.core.models.KusTrackingToken
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.dranebex.core.utils.log.KusLog
import com.squareup.moshi.Moshi
import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class KusTrackingTokenInterceptor(
    private val moshi: Moshi,
    private val baseUrl: String,
    private val trackingTokenRepository: KusTrackingTokenRepository
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val savedToken = trackingTokenRepository.getToken()?.token
        val baseUrlRequest = chain.request()
        return try {
            // A null or blank saved token triggers a GET to the tracking endpoint, which reuses
            // the original request's headers.
            if (savedToken.isNullOrBlank()) {
                KusLog.kusLogDebug("TT is null, fetching in interceptor")
                val response = baseUrlRequest.newBuilder()
                    .get()
                    .url("$baseUrl/c/v1/tracking/tokens/current")
                    .build().proceedDeletingTokenOnError(chain)
                if (response.isSuccessful) {
                    val adapter = moshi.adapter(KusTrackingToken::class.java)
                    val trackingToken = adapter.fromJson(response.body?.string().toString())
                    KusLog.kusLogDebug("TT Response received")
                    // The token is stored only when it is non-blank. The original request is still
                    // sent with whatever was parsed, and with an empty header value when parsing
                    // gave no token.
                    if (trackingToken != null && !trackingToken.token.isNullOrBlank()) {
                        trackingTokenRepository.saveTrackingToken(trackingToken)
                    }
                    baseUrlRequest.newBuilder().addHeaders(trackingToken?.token ?: "")
                        .build().proceedDeletingTokenOnError(chain)
                } else {
                    // The failed token response is closed before the chain proceeds again, which
                    // releases its connection.
                    response.close()
                    baseUrlRequest.proceedDeletingTokenOnError(chain)
                }
            } else {
                baseUrlRequest.newBuilder().addHeaders(savedToken)
                    .build().proceedDeletingTokenOnError(chain)
            }
        } catch (e: Exception) {
            // An exception from parsing or from any proceed call ends up here, and the original
            // request is sent once more without the header, even if an earlier call had already
            // gone out.
            KusLog.kusLogError("Error fetching TT in interceptor for url ${baseUrlRequest.url}", e)
            baseUrlRequest.proceedDeletingTokenOnError(chain)
        }
    }

    private fun Request.proceedDeletingTokenOnError(chain: Interceptor.Chain): Response {
        val response = chain.proceed(this)
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            trackingTokenRepository.clear()
        }
        return response
    }

    private fun Request.Builder.addHeaders(token: String): Request.Builder {
        header("x-dranebex-tracking-token", token)
        return this
    }
}
