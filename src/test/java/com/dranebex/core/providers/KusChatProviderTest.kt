/*
 * Checks the chat provider against a local DranebexServer, whose state maps each test seeds or
 * reads back, by asserting the KusResult that each provider call returns. The init block loads
 * chat settings that every test shares: two assistants with greetings, a rule list that picks
 * bot-vip when the custom "tier" property equals "vip" and bot-en otherwise, and a one-question
 * satisfaction form. Suspend calls run inside runBlocking. Callback-style calls are turned into
 * CompletableFutures with a bounded wait. LiveData values reach observers only after the main
 * looper is idled.
 */
package com.dranebex.core.providers

import androidx.lifecycle.Observer
import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.chat.KusCsatAnswer
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.stubs.DranebexServer
import com.dranebex.stubs.addAgentMessage
import java.io.File
import java.time.ZonedDateTime
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class KusChatProviderTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server and settings,
     * and stop closes that server afterwards.
     */
    private val server = DranebexServer()
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this provider is
     * built before the init block below fills chatSettings.
     */
    private val provider = DranebexCore.init(RuntimeEnvironment.getApplication(), "key", DranebexOptions(server.baseUrl))
        .kusChatProvider()

    /**
     * Rule order matters here: the first rule's andCriteria can match only a customer whose custom
     * tier is "vip", while the second rule has no criteria, so it catches everyone else and gives
     * them bot-en.
     */
    init {
        server.chatSettings.putAll(
            mapOf(
                "assistants" to listOf(
                    mapOf("id" to "bot-en", "greeting" to listOf("Hello!", "How can we help?")),
                    mapOf("id" to "bot-vip", "greeting" to listOf("Welcome back, VIP")),
                ),
                "assistantRules" to listOf(
                    mapOf(
                        "criteria" to mapOf("andCriteria" to listOf(mapOf(
                            "customerProperty" to mapOf("propertyType" to "custom", "name" to "tier"),
                            "operator" to "eq", "value" to "vip"
                        ))),
                        "actions" to listOf(mapOf("assistantId" to "bot-vip")),
                    ),
                    mapOf("actions" to listOf(mapOf("assistantId" to "bot-en"))),
                ),
                "satisfactionForm" to mapOf(
                    "ratingPrompt" to "How did we do?",
                    "questions" to listOf(mapOf("id" to "q1", "type" to "text", "prompt" to "Why?")),
                ),
            )
        )
    }

    @After
    fun stop() = server.close()

    @Test
    fun conversationsAreCreatedGreetedListedFetchedDescribedAndEnded() = runBlocking {
        // The result pairs the new conversation with its messages: bot-en's two greeting lines
        // come back as outgoing ("out"), followed by the customer's own message as incoming
        // ("in").
        val (conversation, messages) = provider.createConversation("Billing", listOf("My invoice"), emptyList()).dataOrNull!!
        assertEquals("Billing", conversation.title)
        assertEquals(listOf("Hello!" to "out", "How can we help?" to "out", "My invoice" to "in"),
            messages.map { it.body to it.direction })
        // With no title and no opening messages, the returned message list is expected to be
        // empty, so no greeting is produced either.
        val (empty, none) = provider.createConversation(null, emptyList(), emptyList()).dataOrNull!!
        assertEquals(emptyList<Any>(), none)

        // Conversations list newest first, so the untitled one created second comes before
        // "Billing". Page numbers start at 1.
        assertEquals(listOf(empty.id, conversation.id), provider.fetchConversations(1, 10).dataOrNull!!.map { it.id })
        // Page 2 with a page size of 1 skips the newer conversation and yields only the older
        // "Billing" one.
        assertEquals(listOf(conversation.id), provider.fetchConversations(2, 1).dataOrNull!!.map { it.id })
        // The attributes passed to describeConversation are read back under the conversation's
        // custom map on the next line.
        assertEquals(true, provider.describeConversation(conversation.id, mapOf("orderId" to "42")).dataOrNull)
        assertEquals("42", provider.fetchConversation(conversation.id).dataOrNull!!.custom!!["orderId"])
        val ended = provider.endConversation(conversation.id).dataOrNull!!
        assertTrue(ended.isConversationClosed)
        // getConversation must agree with the result of endConversation, so the closed state is
        // stored on the server and not only in the returned object.
        assertTrue(provider.getConversation(conversation.id).dataOrNull!!.isConversationClosed)
        // 3 = two greeting lines from bot-en plus "My invoice".
        assertEquals(3, ended.messageCount)
    }

    @Test
    fun messagesComeBackInOrderByPageAndBeforeATime() = runBlocking {
        // A null conversation id makes the provider start a new conversation. That is why the id
        // is looked up from the conversation list on the next line.
        val first = provider.sendMessageWithAttachments("Hi", null, null, null).dataOrNull!!
        val conversationId = provider.fetchConversations(1, 10).dataOrNull!!.single().id
        val file = File.createTempFile("receipt", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // No body is given but an action is, so the expected body is the action's display text,
        // "Yes please".
        val second = provider.sendMessageWithAttachments(
            null, KusMessageAction("yes", "Yes please"), listOf(file), conversationId
        ).dataOrNull!!
        assertEquals("Yes please", second.body)
        assertEquals(1, second.attachmentIds!!.size)
        // The server keeps one upload, and its recorded content type must be image/png for this
        // .png file.
        assertEquals("image/png", server.attachments.values.single().second)

        // A time of 0 returns the whole history oldest first: the two greeting lines, then "Hi",
        // then "Yes please".
        val all = provider.fetchChatMessages(conversationId, 10, 0).dataOrNull!!
        assertEquals(listOf("Hello!", "How can we help?", "Hi", "Yes please"), all.map { it.body })
        // A non-zero third argument keeps only messages created after that time. After all[1]
        // ("How can we help?"), that leaves "Hi" and "Yes please".
        assertEquals(listOf("Hi", "Yes please"), provider.fetchChatMessages(conversationId, 10, all[1].createdAt!!).dataOrNull!!.map { it.body })
        // The limit applies after the time filter: after all[0] there are three later messages,
        // and a limit of 1 keeps only the earliest of them.
        assertEquals(listOf("How can we help?"), provider.fetchChatMessages(conversationId, 1, all[0].createdAt!!).dataOrNull!!.map { it.body })
        // Going back from the second sent message with a count of 2 takes the two messages nearest
        // before it, "How can we help?" and "Hi", and lists them oldest first.
        assertEquals(listOf("How can we help?", "Hi"),
            provider.getChatMessagesBeforeTimestamp(conversationId, second.createdAt!!, 2).dataOrNull!!.map { it.body })
        // The first sent message landing at index 2 shows that the greetings are stored ahead of
        // it.
        assertEquals(first.id, all[2].id)
        assertEquals(true, provider.sendTypingStatus(conversationId, KusTypingStatus.TYPING).dataOrNull)
        assertEquals("TYPING", server.conversations.getValue(conversationId).typing)
    }

    @Test
    fun availabilityFollowsTheSettingsScheduleAndItsOverride() = runBlocking {
        // The "open" schedule covers today from 00:00 to 24:00 in the system zone, so it is open
        // whenever the test runs.
        val now = ZonedDateTime.now()
        val open = mapOf("id" to "open", "timezone" to now.zone.id,
            "hours" to listOf(mapOf("day" to now.dayOfWeek.value, "from" to "00:00", "to" to "24:00")))
        // The settings' own schedule has no hours at all, so availability is offline until an
        // override is applied. "open" is registered only in server.schedules.
        server.chatSettings["businessSchedule"] = mapOf("id" to "closed", "hours" to emptyList<Any>())
        server.schedules["open"] = open
        assertEquals(KusChatAvailability.KUS_OFFLINE, provider.isChatAvailable().dataOrNull)

        val overridden = CompletableFuture<KusResult<KusSchedule>>()
        // The override is passed by id and reported through a callback. The 5 second get turns a
        // callback that never fires into a failure rather than a hang.
        provider.overrideBusinessSchedule("open") { overridden.complete(it) }
        assertEquals("open", overridden.get(5, TimeUnit.SECONDS).dataOrNull!!.id)
        val available = CompletableFuture<KusResult<KusChatAvailability>>()
        provider.isChatAvailable { available.complete(it) }
        // After the override, availability follows the "open" schedule, not the empty one in the
        // settings.
        assertEquals(KusChatAvailability.KUS_ONLINE, available.get(5, TimeUnit.SECONDS).dataOrNull)

        val missing = CompletableFuture<KusResult<KusSchedule>>()
        provider.overrideBusinessSchedule("nope") { missing.complete(it) }
        // An id the server does not know comes back through the callback as KusResult.Error.
        assertTrue(missing.get(5, TimeUnit.SECONDS) is KusResult.Error)
    }

    @Test
    fun chatCanBeDisabledInTheSettings() = runBlocking {
        server.chatSettings["enabled"] = false
        // The enabled flag wins over any schedule, yet getChatSettings on the next line still
        // returns the assistants.
        assertEquals(KusChatAvailability.KUS_DISABLED, provider.isChatAvailable().dataOrNull)
        assertTrue(provider.getChatSettings().dataOrNull!!.assistants!!.isNotEmpty())
    }

    @Test
    fun anEndedConversationsSatisfactionIsSubmittedAndComesBackUpdated() = runBlocking {
        // The sent message is ignored. Its only purpose is to create the conversation, whose id is
        // then read from page 1 of the list.
        val conversationId = provider.sendMessageWithAttachments("Hi", null, null, null).dataOrNull!!.let {
            provider.fetchConversations(1, 1).dataOrNull!!.single().id
        }
        // The satisfaction id comes from ending the conversation, so a rating can only be
        // submitted after endConversation.
        val satisfactionId = provider.endConversation(conversationId).dataOrNull!!.satisfactionId
        // The response carries the rating, the settings' form with its prompt, and the
        // conversation id.
        val rated = provider.submitSatisfactionForm(satisfactionId, KusSatisfactionNetworkPostBody(5), conversationId).dataOrNull!!
        assertEquals(5, rated.satisfactionResponse!!.rating)
        assertEquals("How did we do?", rated.satisfactionForm!!.ratingPrompt)
        assertEquals(conversationId, rated.conversationId)

        // A null satisfaction id still works when the conversation id is given. The new rating of
        // 4 replaces the earlier 5 and adds an answer for q1.
        val answered = provider.submitSatisfactionForm(
            null, KusSatisfactionNetworkPostBody(4, listOf(KusCsatAnswer("q1", listOf("Quick")))), conversationId
        ).dataOrNull!!
        assertEquals(4, answered.satisfactionResponse!!.rating)
        assertEquals("Quick", answered.satisfactionResponse!!.answers!!.single().values.single())
        // With both the satisfaction id and the conversation id null, there is nothing to submit
        // against, and an Error is expected.
        assertTrue(provider.submitSatisfactionForm(null, KusSatisfactionNetworkPostBody(1), null) is KusResult.Error)
    }

    @Test
    fun describingTheCustomerChangesTheAssistantThatGreets() = runBlocking {
        // Before any description the customer has no tier, so the catch-all rule applies and
        // bot-en's two-line greeting is returned.
        assertEquals(listOf("Hello!", "How can we help?"), provider.getInitialMessages().dataOrNull!!.map { it.body })
        // Setting custom tier "vip" makes the first rule match. From then on, initial messages are
        // bot-vip's single greeting, sent by bot-vip.
        val described = provider.describeCustomer(KusCustomerDescribeAttributes(name = "Ada", custom = mapOf("tier" to "vip")))
        assertEquals(true, described.dataOrNull)
        val customer = server.customers.values.single()
        assertEquals("Ada", customer["name"])
        val greeting = provider.getInitialMessages().dataOrNull!!.single()
        assertEquals("Welcome back, VIP" to "bot-vip", greeting.body to greeting.sentById)
    }

    @Test
    fun theUnreadCountFallsAfterMarkRead() = runBlocking {
        val conversationId = provider.sendMessageWithAttachments("Hi", null, null, null).dataOrNull!!.let {
            provider.fetchConversations(1, 1).dataOrNull!!.single().id
        }
        // An agent reply added on the server side counts as one unread message for the customer.
        val reply = server.addAgentMessage(conversationId, "An agent answers")
        val counts = mutableListOf<Int>()
        val observer = Observer<Int> { counts += it }
        // observeForever needs no lifecycle owner. The observer is removed at the end of the test
        // so it does not outlive it.
        provider.observeUnreadCount().observeForever(observer)
        assertEquals(1, provider.fetchUnreadCount().dataOrNull)
        // LiveData delivers values to observers on the main looper, so counts only changes after
        // the looper is idled.
        ShadowLooper.idleMainLooper()
        assertEquals(1, counts.last())
        // Marking the agent reply as read brings the observed count from 1 down to 0.
        assertEquals(true, provider.markRead(conversationId, listOf(reply.id)).dataOrNull)
        ShadowLooper.idleMainLooper()
        assertEquals(0, counts.last())
        provider.observeUnreadCount().removeObserver(observer)
    }

    @Test
    fun aServerErrorComesBackAsKusResultError() = runBlocking {
        // The unknown id makes the server answer 404. The provider returns this as KusResult.Error
        // wrapping retrofit's HttpException instead of throwing.
        val result = provider.fetchConversation("c-404") as KusResult.Error
        assertEquals(404, (result.exception as HttpException).code())
    }
}
