/*
 * Calls the React Native chat module's methods through the bridge types that JS would use and
 * prints each promise's result. The server gets settings, a weekday schedule and a one-category
 * knowledge base before `DranebexCore.init`. The package's modules are then created and looked up
 * by name. Each call goes through `call`, which waits for the promise, so the steps run strictly
 * in order. Later calls reuse values from earlier results: the new conversation's id, and the sent
 * message's id and `createdAt`.
 */
package com.dranebex.examples

import com.dranebex.chatreactnative.DranebexReactPackage
import com.dranebex.chatreactnative.providers.RNDranebexChatProvider
import com.dranebex.chatreactnative.providers.RNDranebexKbProvider
import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.stubs.DranebexServer
import com.dranebex.stubs.JsPromise
import com.dranebex.stubs.KnowledgeBase
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.robolectric.RuntimeEnvironment

/**
 * The host's part of a React Native app: the SDK initialised against the stand-in server, the
 * package's modules created, and each chat method called once, printing what JS would receive.
 */
object ReactNativeExample {
    @JvmStatic
    fun main(args: Array<String>) = ExampleRunner.start(this, args)

    /**
     * Prints the method name, lets `block` settle a printing `JsPromise`, waits for it, and
     * returns the value it was resolved with.
     */
    private fun call(name: String, block: (JsPromise) -> Unit): Any? {
        println("$name:")
        return JsPromise(print = true).also { block(it); it.await() }.value
    }

    fun run(args: List<String>) {
        DranebexServer().use { server ->
            server.chatSettings.putAll(mapOf("kbId" to "kb", "satisfactionForm" to mapOf("ratingPrompt" to "Rate us")))
            // Days 1 to 5, each from 09:00 to 17:00, under the key that `overrideBusinessSchedule`
            // names.
            server.schedules["weekdays"] = mapOf("name" to "Weekdays",
                "hours" to (1..5).map { mapOf("day" to it, "from" to "09:00", "to" to "17:00") })
            server.knowledgeBases["kb"] = KnowledgeBase("help", categories = listOf(mapOf("id" to "root", "name" to "Help", "locale" to "en")))
            DranebexCore.init(RuntimeEnvironment.getApplication(), "example-api-key", DranebexOptions(server.baseUrl))
            // Keyed by each module's name so the chat and knowledge-base providers can be fetched
            // by their `NAME` constants.
            val modules = DranebexReactPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
                .associateBy { it.name }
            // `getValue` throws if the package created no module with this name.
            val chat = modules.getValue(RNDranebexChatProvider.NAME) as RNDranebexChatProvider

            call("getChatSettings") { chat.getChatSettings(it) }
            call("isChatAvailable") { chat.isChatAvailable(it) }
            call("overrideBusinessSchedule") { chat.overrideBusinessSchedule("weekdays", it) }
            call("getInitialMessages") { chat.getInitialMessages(it) }
            // The promise value is cast to `ReadableMap`, so a result of another type ends the
            // example here.
            val created = call("createConversation") {
                chat.createConversation(JavaOnlyMap.of("title", "Delivery", "messages", JavaOnlyArray.of("Hello")), it)
            } as ReadableMap
            val id = created.getString("id")!!
            val sent = call("sendChatMessage") { chat.sendChatMessage("Is it shipped?", id, it) } as ReadableMap
            call("sendMessageWithAttachments") {
                chat.sendMessageWithAttachments(null, JavaOnlyMap.of("value", "yes", "displayText", "Yes"), id, false, it)
            }
            call("sendTypingStatus") { chat.sendTypingStatus(id, "TYPING", it) }
            // Counts are passed as doubles because that is how JS numbers cross the bridge.
            call("fetchChatMessages") { chat.fetchChatMessages(id, 20.0, 0.0, it) }
            // The sent message's `createdAt` is the point before which up to 5 messages are asked
            // for.
            call("getChatMessagesBefore") { chat.getChatMessagesBefore(id, sent.getDouble("createdAt"), 5.0, it) }
            call("markRead") { chat.markRead(id, JavaOnlyArray.of(sent.getString("id")), it) }
            call("describeConversation") { chat.describeConversation(id, JavaOnlyMap.of("orderId", "42"), it) }
            call("describeCustomer") { chat.describeCustomer(JavaOnlyMap.of("name", "Ada"), it) }
            call("fetchConversations") { chat.fetchConversations(1.0, 10.0, it) }
            call("fetchConversation") { chat.fetchConversation(id, it) }
            call("getConversation") { chat.getConversation(id, it) }
            call("endConversation") { chat.endConversation(id, it) }
            call("submitSatisfactionForm") { chat.submitSatisfactionForm(null, JavaOnlyMap.of("rating", 4.0), id, it) }
            // The knowledge-base module is looked up by its own name, asking for the `en` root
            // category.
            call("getRootCategory") { (modules.getValue(RNDranebexKbProvider.NAME) as RNDranebexKbProvider).getRootCategory("en", it) }
        }
    }
}
