package com.dranebex.core.utils.log

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Sends errors to the server's log, in the background; nothing is sent before DranebexCore.init.
 */
object KusRemoteLog {
    private var client: OkHttpClient? = null
    private var url: String? = null

    internal fun attach(client: OkHttpClient, baseUrl: String) {
        this.client = client
        this.url = "$baseUrl/c/v1/logs"
    }

    fun logError(tag: String, message: String, throwable: Throwable? = null) {
        // Before attach is called, errors are dropped without any local log.
        val client = client ?: return
        val body = JSONObject()
            .put("tag", tag)
            .put("message", message)
            .put("error", throwable?.toString())
            .toString()
        val request = Request.Builder().url(url!!)
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // enqueue returns at once, and the request runs on OkHttp's own threads.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                KusLog.kusLogInfo("Remote log not sent", e)
            }

            // The response is only closed, which frees the connection; its status is not read.
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }
}
