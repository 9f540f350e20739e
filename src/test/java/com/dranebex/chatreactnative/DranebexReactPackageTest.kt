/*
 * Drives the React Native modules made by DranebexReactPackage against a local stub server. Each
 * test calls a module method with a JsPromise, waits for it to settle, and checks the resolved
 * value and what the server recorded. The core is initialised with the server's base URL in field
 * order, before the package creates its modules. The tests cover conversations, messages, chat
 * settings and the schedule override, satisfaction, customer attributes, a rejection code, the
 * knowledge-base root category and push-token registration.
 */
package com.dranebex.chatreactnative

import com.dranebex.chatreactnative.providers.RNDranebexChatProvider
import com.dranebex.chatreactnative.providers.RNDranebexKbProvider
import com.dranebex.chatreactnative.providers.RNDranebexPushProvider
import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.stubs.DranebexServer
import com.dranebex.stubs.JsPromise
import com.dranebex.stubs.KnowledgeBase
import com.dranebex.stubs.addAgentMessage
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DranebexReactPackageTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stop
     * closes afterwards.
     */
    private val server = DranebexServer()
    private val core = DranebexCore.init(RuntimeEnvironment.getApplication(), "key", DranebexOptions(server.baseUrl))
    /**
     * The modules are keyed by name so each test can look up a provider by its NAME constant.
     */
    private val modules = DranebexReactPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        .associateBy { it.name }
    private val chat = modules.getValue(RNDranebexChatProvider.NAME) as RNDranebexChatProvider

    @After
    fun stop() = server.close()

    /**
     * Asserts that the promise resolved, and puts the rejection code in the failure message if it
     * did not. Returns the resolved value, which may be null.
     */
    private fun call(block: (JsPromise) -> Unit): Any? {
        val promise = JsPromise()
        block(promise)
        assertTrue("rejected: ${promise.rejectionCode}", promise.await())
        return promise.value
    }

    /**
     * Creates a conversation titled "Help" with the single message "Hi" and returns its id.
     */
    private fun newConversation(): String =
        (call { chat.createConversation(JavaOnlyMap.of("title", "Help", "messages", JavaOnlyArray.of("Hi")), it) } as ReadableMap)
            .getString("id")!!

    @Test
    fun conversationsAreCreatedListedFetchedDescribedAndEnded() {
        val id = newConversation()
        // Page 1 with size 10 is passed as doubles, the way numbers arrive from JavaScript.
        val listed = call { chat.fetchConversations(1.0, 10.0, it) } as ReadableArray
        assertEquals(id, listed.getMap(0).getString("id"))
        // Describing the conversation stores orderId as a custom value, which the server-side
        // check at the end of this test reads back.
        assertEquals(true, call { chat.describeConversation(id, JavaOnlyMap.of("orderId", "42"), it) })
        assertEquals("Help", (call { chat.fetchConversation(id, it) } as ReadableMap).getString("title"))
        // The count is 1 because "Hi" is the conversation's only message.
        assertEquals(1, (call { chat.getConversation(id, it) } as ReadableMap).getInt("messageCount"))
        assertEquals(true, (call { chat.endConversation(id, it) } as ReadableMap).getBoolean("isClosed"))
        assertEquals("42", server.conversations.getValue(id).custom["orderId"])
    }

    @Test
    fun messagesAreSentFetchedByTimeAndMarkedRead() {
        // With null as the second argument, sending leaves the server with exactly one
        // conversation, and the next line takes that conversation's id.
        val sent = call { chat.sendChatMessage("Where is my order?", null, it) } as ReadableMap
        val id = server.conversations.keys.single()
        val withAction = call {
            // The message sent with the action takes the action's displayText as its body, not its
            // value.
            chat.sendMessageWithAttachments(null, JavaOnlyMap.of("value", "track", "displayText", "Track it"), id, false, it)
        } as ReadableMap
        assertEquals("Track it", withAction.getString("body"))
        val reply = server.addAgentMessage(id, "It ships today")
        val sentAt = sent.getDouble("createdAt")
        // createdAt is in milliseconds and exceeds Int.MAX_VALUE, so the double has to carry a
        // value beyond the int range.
        assertTrue(sentAt > Int.MAX_VALUE)
        // Messages after sentAt leave out the first message and return the action message and the
        // agent reply in time order.
        val after = call { chat.fetchChatMessages(id, 10.0, sentAt, it) } as ReadableArray
        assertEquals(listOf("Track it", "It ships today"), (0 until after.size()).map { after.getMap(it).getString("body") })
        // Asking for one message before the action message's time returns the first message sent.
        val before = call { chat.getChatMessagesBefore(id, withAction.getDouble("createdAt"), 1.0, it) } as ReadableArray
        assertEquals("Where is my order?", before.getMap(0).getString("body"))
        // markRead resolves with null, and the server then flags the agent reply as read.
        assertEquals(null, call { chat.markRead(id, JavaOnlyArray.of(reply.id), it) })
        assertTrue(reply.read)
        assertEquals(true, call { chat.sendTypingStatus(id, "TYPING_ENDED", it) })
        assertEquals(0, (call { chat.getInitialMessages(it) } as ReadableArray).size())
    }

    @Test
    fun settingsAvailabilityAndTheScheduleOverride() {
        // The settings point to the schedule "never", while the server also holds "always", which
        // covers days 1 to 7 from 00:00 to 24:00.
        server.chatSettings.putAll(mapOf("kbId" to "kb-1", "businessSchedule" to mapOf("id" to "never")))
        server.schedules["always"] = mapOf("name" to "Always", "hours" to (1..7).map { mapOf("day" to it, "from" to "00:00", "to" to "24:00") })
        assertEquals("kb-1", (call { chat.getChatSettings(it) } as ReadableMap).getString("kbId"))
        // Under the "never" schedule the chat is offline. After the override to "always" it
        // reports online.
        assertEquals("KUS_OFFLINE", call { chat.isChatAvailable(it) })
        assertEquals("Always", (call { chat.overrideBusinessSchedule("always", it) } as ReadableMap).getString("name"))
        assertEquals("KUS_ONLINE", call { chat.isChatAvailable(it) })
    }

    @Test
    fun satisfactionIsSubmittedForAnEndedConversation() {
        // The form's ratingPrompt is expected to come back on the submitted satisfaction.
        server.chatSettings["satisfactionForm"] = mapOf("ratingPrompt" to "Rate us")
        val id = newConversation()
        call { chat.endConversation(id, it) }
        val answers = JavaOnlyArray.of(JavaOnlyMap.of("questionId", "q1", "values", JavaOnlyArray.of("Fast")))
        val satisfaction = call { chat.submitSatisfactionForm(null, JavaOnlyMap.of("rating", 5.0, "answers", answers), id, it) } as ReadableMap
        assertEquals(5.0, satisfaction.getDouble("rating"), 0.0)
        assertEquals("Rate us", satisfaction.getString("ratingPrompt"))
    }

    @Test
    fun theCustomerIsDescribed() {
        // The nested custom map reaches the server as a list of name/value pairs.
        val attributes = JavaOnlyMap.of("name", "Ada", "email", "ada@example.com", "custom", JavaOnlyMap.of("tier", "vip"))
        assertEquals(true, call { chat.describeCustomer(attributes, it) })
        val customer = server.customers.values.single()
        assertEquals("Ada" to "ada@example.com", customer["name"] to customer["email"])
        assertEquals(listOf(mapOf("name" to "tier", "value" to "vip")), customer["customAttributes"])
    }

    @Test
    fun aFailedCallRejectsWithItsCode() {
        val promise = JsPromise()
        // An unknown conversation id makes the call reject. Its code is the module name, then
        // "::", then the operation's error name.
        chat.fetchConversation("c-missing", promise)
        assertEquals(false, promise.await())
        assertEquals("RNDranebexChatProvider::FETCH_CONVERSATION_ERROR", promise.rejectionCode)
    }

    @Test
    fun theKbModuleGivesTheRootCategoryAndThePushModuleRegisters() {
        server.chatSettings["kbId"] = "kb-1"
        // The root category has a null parentId and the child points to root, both in locale "fr".
        // The root's categories list is expected to hold the child.
        server.knowledgeBases["kb-1"] = KnowledgeBase("help", categories = listOf(
            mapOf("id" to "root", "parentId" to null, "name" to "Aide", "locale" to "fr"),
            mapOf("id" to "child", "parentId" to "root", "name" to "Factures", "locale" to "fr"),
        ))
        val kb = modules.getValue(RNDranebexKbProvider.NAME) as RNDranebexKbProvider
        // The locale "fr-FR" is passed as a string, and the French root category comes back with
        // its name.
        val root = call { kb.getRootCategory("fr-FR", it) } as ReadableMap
        assertEquals("Aide", root.getString("name"))
        assertEquals("Factures", root.getArray("categories")!!.getMap(0).getString("name"))

        val push = modules.getValue(RNDranebexPushProvider.NAME) as RNDranebexPushProvider
        push.setToken("device-9")
        // Registration happens in the background, so both waits poll every 20 ms against one
        // shared 5-second deadline.
        val end = System.currentTimeMillis() + 5000
        while (server.pushRegistrations.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        // The server maps the device token to the set of customers registered with it.
        assertEquals(mapOf("device-9" to setOf("customer-1")), server.pushRegistrations)
        push.clearToken()
        while (server.pushRegistrations.isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(emptyMap<String, Any>(), server.pushRegistrations)
        // Clearing the token removes the server registration, but the stored newDeviceToken still
        // reads "device-9".
        assertEquals("device-9", core.sharedPreferences.newDeviceToken)
    }
}
