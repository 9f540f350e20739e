package com.dranebex.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the Dranebex server, which can't be had here: one small HTTP server on 127.0.0.1
 * (port 0: any free one) that keeps its state in memory and computes every answer from it. Tests
 * and examples start it in-process and configure what it holds.
 *
 * Every path but the tracking token's, the log's and the push service's needs a tracking token it
 * issued (else 401). The push service (paths /v1/push/...) can't be had here either: the same
 * server records the registrations that it is sent.
 */
class DranebexServer(port: Int = 0) : AutoCloseable {

    /** A request as the server received it; headers with lowercase names. */
    data class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: Any?,
        val customerId: String?,
    )

    /** An answer: a JSON body, or bytes of the given content type. */
    class Reply(val code: Int, val body: Any? = null, val bytes: ByteArray? = null, val contentType: String = "application/json")

    private class Route(val method: String, val path: Regex, val handle: (Request, List<String>) -> Reply)

    private val moshi = Moshi.Builder().build()
    private val json = moshi.adapter(Any::class.java)
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = mutableListOf<Route>()

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    /** Every request received, oldest first. */
    val requests = CopyOnWriteArrayList<Request>()

    /** The tracking tokens issued, with the customer each stands for. */
    val tokens = mutableMapOf<String, String>()

    /** The chat settings' attributes, as a run configures them. */
    val chatSettings = mutableMapOf<String, Any?>()

    /** The errors that the SDK sent to the remote log. */
    val logs = CopyOnWriteArrayList<Any?>()

    /** The customers by id: their attributes, as describeCustomer sets them. */
    val customers = mutableMapOf<String, MutableMap<String, Any?>>()

    /** The conversations by id, with their messages. */
    val conversations = linkedMapOf<String, Conversation>()

    /** Business schedules by id: their attributes. */
    val schedules = mutableMapOf<String, Map<String, Any?>>()

    /** Uploaded files by id: name, content type and bytes. */
    val attachments = mutableMapOf<String, Triple<String, String, ByteArray>>()

    /** Knowledge bases by id, as a run loads them. */
    val knowledgeBases = mutableMapOf<String, KnowledgeBase>()

    /** Stand-in for the push service: each device token's channels. */
    val pushRegistrations = mutableMapOf<String, MutableSet<String>>()

    private var lastTime = 0L

    /** The server's clock: epoch milliseconds, later at each call. */
    @Synchronized
    fun now(): Long = maxOf(System.currentTimeMillis(), lastTime + 1).also { lastTime = it }

    /** When set, every answer carries it as the chat poller's interval header. */
    @Volatile
    var pollerInterval: String? = null

    init {
        route("GET", "/c/v1/tracking/tokens/current") { request, _ ->
            val token = request.headers["x-dranebex-tracking-token"]?.takeIf { it in tokens }
                ?: UUID.randomUUID().toString().also { tokens[it] = "customer-" + (tokens.size + 1) }
            Reply(200, mapOf("token" to token, "customerId" to tokens[token]))
        }
        route("POST", "/c/v1/logs") { request, _ -> logs += request.body; Reply(204) }
        route("GET", "/c/v1/chat/settings") { _, _ -> Reply(200, document("chat_settings", "settings", chatSettings)) }
        installChatRoutes()
        installKbAndPushRoutes()
        http.createContext("/") { exchange -> exchange.use { answer(it) } }
        http.start()
    }

    /** Adds an endpoint; path is a regular expression whose groups are handed to the handler. */
    fun route(method: String, path: String, handle: (Request, List<String>) -> Reply) {
        routes += Route(method, Regex(path), handle)
    }

    /** A JSON:API-like document of one entry. */
    fun document(type: String, id: String, attributes: Map<String, Any?>, extra: Map<String, Any?> = emptyMap()) =
        mapOf("data" to mapOf("type" to type, "id" to id, "attributes" to attributes) + extra)

    private fun answer(exchange: HttpExchange) {
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val text = exchange.requestBody.readBytes().decodeToString()
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val path = exchange.requestURI.path
        val token = headers["x-dranebex-tracking-token"]
        val request = Request(
            exchange.requestMethod, path, query, headers,
            if (text.isBlank()) null else runCatching { json.fromJson(text) }.getOrElse { text },
            tokens[token]
        )
        requests += request
        val open = path == "/c/v1/tracking/tokens/current" || path == "/c/v1/logs" || path.startsWith("/v1/push/")
        val reply = if (!open && request.customerId == null) {
            Reply(401, mapOf("error" to "unknown tracking token"))
        } else {
            try {
                routes.firstNotNullOfOrNull { route ->
                    route.path.matchEntire(path)?.takeIf { route.method == request.method }
                        ?.let { route.handle(request, it.groupValues.drop(1)) }
                } ?: Reply(404, mapOf("error" to "no route for ${request.method} $path"))
            } catch (e: SecurityException) {
                Reply(403, mapOf("error" to "forbidden"))
            }
        }
        pollerInterval?.let { exchange.responseHeaders.add("x-dranebex-chat-messages-global-poller", it) }
        val bytes = reply.bytes ?: reply.body?.let { json.toJson(it).toByteArray() }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.code, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
    }

    override fun close() = http.stop(0)
}
