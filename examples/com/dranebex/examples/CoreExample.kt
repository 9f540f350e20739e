/*
 * Exercises the core library's main calls against a local `DranebexServer` and prints each result.
 * The settings and knowledge base are put into the server before `DranebexCore.init`, so the
 * library's first requests see them. Everything then runs in order on one `runBlocking` coroutine:
 * settings, the recorded requests, a conversation's lifecycle, knowledge-base lookups and push
 * registration. The server is closed when `use` ends.
 */
package com.dranebex.examples

import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.stubs.DranebexServer
import com.dranebex.stubs.KnowledgeBase
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * The core library against the stand-in server: init and the chat settings, with the headers and
 * tracking token that the server received; then a conversation: created, two messages sent and
 * fetched back, ended; a small knowledge base: root category, a search and an article; and a
 * device token registered for pushes.
 */
object CoreExample {
    @JvmStatic
    fun main(args: Array<String>) = ExampleRunner.start(this, args)

    /**
     * `runBlocking` lets the provider calls, which may suspend, run from a plain method.
     */
    fun run(args: List<String>) = runBlocking {
        DranebexServer().use { server ->
            server.chatSettings.putAll(
                mapOf(
                    "widgetType" to "CHAT_HISTORY",
                    "assistants" to listOf(mapOf("id" to "greeter", "greeting" to listOf("Hi! How can we help?"))),
                    "assistantRules" to listOf(mapOf("actions" to listOf(mapOf("assistantId" to "greeter")))),
                    "kbId" to "help-center",
                )
            )
            // Keyed by the same `help-center` id as the settings' `kbId`; the root category has a
            // null parent and `orders` sits under it.
            server.knowledgeBases["help-center"] = KnowledgeBase(
                "help",
                categories = listOf(
                    mapOf("id" to "root", "parentId" to null, "name" to "Help", "locale" to "en"),
                    mapOf("id" to "orders", "parentId" to "root", "name" to "Orders", "locale" to "en"),
                ),
                articles = listOf(
                    mapOf("id" to "track", "categoryId" to "orders", "title" to "Track an order", "slug" to "track",
                        "hash" to "1a", "locale" to "en", "body" to "Open your orders page."),
                ),
            )
            val core = DranebexCore.init(RuntimeEnvironment.getApplication(), "example-api-key", DranebexOptions(server.baseUrl))

            println("chat settings: ${core.chatSettingRepository.getChatSettings()}")
            // Lists every request the server recorded up to this point, including those made by
            // `init` and the settings call.
            server.requests.forEach { request ->
                println("server received ${request.method} ${request.path}")
                // Only these headers are printed: the `x-dranebex` prefixed ones, the language
                // header and `user_agent`.
                request.headers.filterKeys { it.startsWith("x-dranebex") || it == "accept-language" || it == "user_agent" }
                    .forEach { (name, value) -> println("    $name: $value") }
            }

            val chat = core.kusChatProvider()
            val created = chat.createConversation("Order question", emptyList(), emptyList())
            println("created: $created")
            // `!!` ends the example with an exception if the conversation could not be created,
            // since every later chat call needs its id.
            val conversationId = created.dataOrNull!!.first.id
            println("sent: ${chat.sendMessageWithAttachments("Where is my order?", null, null, conversationId, true)}")
            println("sent: ${chat.sendMessageWithAttachments("It is order 42.", null, null, conversationId)}")
            // With `?.`, a failed fetch prints nothing instead of throwing.
            chat.fetchChatMessages(conversationId, 20, 0).dataOrNull?.forEach {
                println("fetched: [${it.direction}] ${it.body}")
            }
            println("ended: ${chat.endConversation(conversationId)}")

            val kb = core.kusKbProvider()
            println("root category: ${kb.fetchRootCategory(Locale.US)}")
            println("search 'order': ${kb.searchArticles("order", 1, 10, Locale.US)}")
            println("article: ${kb.getArticleById("track", Locale.US, null)}")
            println("push registration: ${core.kusPushRegistrationProvider().registerDeviceToken("example-device")}")
            // Shows what the server recorded for the device token registered on the line above.
            println("push service records: ${server.pushRegistrations}")
        }
    }
}
