package com.dranebex.examples

import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.stubs.DranebexServer
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * The core library against the stand-in server: init and the chat settings, with the headers and
 * tracking token that the server received; then a conversation: created, two messages sent and
 * fetched back, ended.
 */
object CoreExample {
    @JvmStatic
    fun main(args: Array<String>) = ExampleRunner.start(this, args)

    fun run(args: List<String>) = runBlocking {
        DranebexServer().use { server ->
            server.chatSettings.putAll(
                mapOf(
                    "widgetType" to "CHAT_HISTORY",
                    "assistants" to listOf(mapOf("id" to "greeter", "greeting" to listOf("Hi! How can we help?"))),
                    "assistantRules" to listOf(mapOf("actions" to listOf(mapOf("assistantId" to "greeter")))),
                )
            )
            val core = DranebexCore.init(RuntimeEnvironment.getApplication(), "example-api-key", DranebexOptions(server.baseUrl))

            println("chat settings: ${core.chatSettingRepository.getChatSettings()}")
            server.requests.forEach { request ->
                println("server received ${request.method} ${request.path}")
                request.headers.filterKeys { it.startsWith("x-dranebex") || it == "accept-language" || it == "user_agent" }
                    .forEach { (name, value) -> println("    $name: $value") }
            }

            val chat = core.kusChatProvider()
            val created = chat.createConversation("Order question", emptyList(), emptyList())
            println("created: $created")
            val conversationId = created.dataOrNull!!.first.id
            println("sent: ${chat.sendMessageWithAttachments("Where is my order?", null, null, conversationId, true)}")
            println("sent: ${chat.sendMessageWithAttachments("It is order 42.", null, null, conversationId)}")
            chat.fetchChatMessages(conversationId, 20, 0).dataOrNull?.forEach {
                println("fetched: [${it.direction}] ${it.body}")
            }
            println("ended: ${chat.endConversation(conversationId)}")
        }
    }
}
