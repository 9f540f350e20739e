package com.dranebex.examples

import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.stubs.DranebexServer
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * The core library against the stand-in server: init, then the chat settings, with the headers and
 * tracking token that the server received.
 */
object CoreExample {
    @JvmStatic
    fun main(args: Array<String>) = ExampleRunner.start(this, args)

    fun run(args: List<String>) = runBlocking {
        DranebexServer().use { server ->
            server.chatSettings.putAll(mapOf("widgetType" to "CHAT_HISTORY", "singleSessionChat" to false))
            val core = DranebexCore.init(RuntimeEnvironment.getApplication(), "example-api-key", DranebexOptions(server.baseUrl))

            println("chat settings: ${core.chatSettingRepository.getChatSettings()}")
            server.requests.forEach { request ->
                println("server received ${request.method} ${request.path}")
                request.headers.filterKeys { it.startsWith("x-dranebex") || it == "accept-language" || it == "user_agent" }
                    .forEach { (name, value) -> println("    $name: $value") }
            }
        }
    }
}
