/*
 * Tests the chat view model against an in-process stub server. The init block gives the server a
 * bot assistant with a greeting before the core is wired to it, so every conversation's body list
 * starts with "Hello!". Each test builds the view model with the chat fragment's factory arguments
 * and blocks on its LiveData through await until a condition over the emitted data holds. The
 * tests cover the first send creating a conversation, failed sends and retries, concurrent sends,
 * paging, polling, status changes, quick replies and an auth error. The server is closed after
 * each test.
 */
package com.dranebex.ui.ui.chat

import androidx.lifecycle.MutableLiveData
import com.dranebex.core.DranebexCore
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.stubs.Conversation
import com.dranebex.stubs.DranebexServer
import com.dranebex.stubs.addAgentMessage
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.await
import com.dranebex.ui.init
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.model.KusUIChatMessageError
import com.dranebex.ui.settle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KusChatViewModelTest {
    private val server = DranebexServer()
    private val core: DranebexCore

    init {
        // The rule's only action points at the "bot" assistant, and that assistant's greeting is
        // the "Hello!" every assertion below expects first.
        server.chatSettings.putAll(mapOf(
            "assistants" to listOf(mapOf("id" to "bot", "name" to "Bot", "greeting" to listOf("Hello!"))),
            "assistantRules" to listOf(mapOf("actions" to listOf(mapOf("assistantId" to "bot")))),
        ))
        // Runs after the settings are filled, so the core is built against a server that already
        // has the bot.
        core = init(server)
    }

    @After
    fun stop() = server.close()

    /** The view model as the chat fragment builds it. */
    private fun viewModel(conversationId: String? = null, title: String? = null, attributes: Map<String, String>? = null) =
        KusChatViewModelFactory(
            conversationId, title, null, attributes, KusUiServiceLocator.chatProvider(), KusUiServiceLocator.chatPoller(),
            KusUiServiceLocator.pollingConfigProvider(), KusUiServiceLocator.provideChatMessageRepository(),
            KusUiServiceLocator.provideKbRepository(), MutableLiveData(true)
        ).create(KusChatViewModel::class.java)

    /**
     * Waits for the first emission whose message bodies pass the condition and returns the bodies
     * of that same emission; the default condition accepts whatever is there first. For example,
     * bodies { it.size == 2 } returns once the greeting and one message are listed.
     */
    private fun KusChatViewModel.bodies(condition: (List<String?>) -> Boolean = { true }) =
        chatUiData.await { data -> condition(data.chatMessages.orEmpty().map { it.message }) }.chatMessages.orEmpty().map { it.message }

    /**
     * Creates the conversation on the server with the given customer messages and returns its id;
     * the !! makes a failed create throw and fail the test.
     */
    private fun conversation(vararg messages: String): String = runBlocking {
        core.kusChatProvider().createConversation("Help", messages.toList(), emptyList()).dataOrNull!!.first.id
    }

    @Test
    fun theFirstMessageStartsTheConversationAfterTheGreeting() {
        // No conversation id is given, so nothing exists on the server until the first message is
        // sent.
        val viewModel = viewModel(title = "Billing", attributes = mapOf("orderId" to "42"))
        assertEquals(listOf("Hello!"), viewModel.bodies { it.isNotEmpty() })
        viewModel.sendMessage("My invoice")
        // Also waits for the conversation LiveData, so the server-side checks below run only after
        // the conversation was created.
        assertEquals(listOf("Hello!", "My invoice"), viewModel.bodies { it.size == 2 && viewModel.conversation.value != null })
        val conversation = server.conversations.values.single()
        // The title and attributes given to the factory end up as the conversation's title and
        // custom field.
        assertEquals("Billing" to "42", conversation.title to conversation.custom["orderId"])
        assertEquals(conversation.id, viewModel.conversation.value!!.dataOrNull!!.id)
        // Once delivered, the message is listed among chatMessages and no longer kept locally.
        assertEquals(emptyList<Any>(), viewModel.chatUiData.value!!.localMessages)
        val listed = KusUiServiceLocator.conversationRepository().observeConversations().await { it.dataOrNull != null }.dataOrNull!!
        // The created conversation is listed once and not as a draft.
        assertEquals(listOf(conversation.id to false), listed.map { it.id to it.isDraftConversation })
    }

    @Test
    fun aFailedSendStaysLocalWithItsErrorAndIsRetried() {
        // Nothing exists on the server yet for "c-1", and the test waits until the send is marked
        // as an error.
        val viewModel = viewModel("c-1")
        viewModel.sendMessage("Anyone?")
        // Every local message is cast to SelfChatMessage, so any other kind here fails the test
        // with a cast error.
        val failed = viewModel.chatUiData.await { it.localMessages.orEmpty().any { m -> (m as KusUIChatMessage.SelfChatMessage).error } }
            .localMessages!!.single() as KusUIChatMessage.SelfChatMessage
        assertEquals("Anyone?", failed.message)
        // The retry below is expected to land next to this "Hi", so the assertions rely on this
        // being the conversation the view model was opened with.
        conversation("Hi")
        viewModel.retryMessage(failed)
        assertEquals(listOf("Hello!", "Hi", "Anyone?"), viewModel.bodies { it.size == 3 })
        // After a successful retry the failed copy leaves the local list.
        assertEquals(emptyList<Any>(), viewModel.chatUiData.await { it.localMessages.isNullOrEmpty() }.localMessages)
    }

    @Test
    fun twoMessagesSentTogetherBothShowWhileSending() {
        val viewModel = viewModel(conversation("Hi"))
        // Waits for greeting plus "Hi" before observing, so the recorded lists start from loaded
        // data.
        viewModel.bodies { it.size == 2 }
        // Every local list is kept: the replies may come back before a later look at the data.
        val sending = mutableListOf<List<String?>>()
        viewModel.chatUiData.observeForever { data -> sending += data.localMessages.orEmpty().map { it.message } }
        viewModel.sendMessage("First")
        viewModel.sendMessage("Second")
        // Each send is its own request, so the server may take them in either order.
        assertEquals(setOf("First", "Second"), viewModel.bodies { it.size == 4 }.drop(2).toSet())
        // Passes only if at some emission both pending messages were local together, in send
        // order.
        assertTrue(sending.toString(), listOf("First", "Second") in sending)
    }

    @Test
    fun olderMessagesArePagedInAndPollingPicksUpAReply() {
        // 34 customer messages; with the greeting, the full list is 35 bodies.
        val id = conversation(*(1..34).map { "m$it" }.toTypedArray())
        val viewModel = viewModel(id)
        // The first load shows 30 of them, so older messages are still unfetched.
        assertEquals(30, viewModel.bodies { it.isNotEmpty() }.size)
        viewModel.fetchChatMessages()
        // After paging in the rest, all 35 are listed, and the oldest two are the greeting and
        // "m1".
        assertEquals(listOf("Hello!", "m1"), viewModel.bodies { it.size == 35 }.take(2))

        // A 50 ms poll interval keeps the wait for the reply short.
        core.pollerConfigProvider.updateRefreshInterval(50)
        viewModel.registerPoller()
        val reply = server.addAgentMessage(id, "An agent answers")
        // 35 earlier bodies plus the agent reply makes 36.
        assertEquals("An agent answers", viewModel.bodies { it.size == 36 }.last())
        viewModel.markRead()
        // Waits until markRead has reached the server and flagged the reply as read.
        settle({ reply.read })
        assertTrue(reply.read)
        viewModel.unregisterPoller()
    }

    @Test
    fun overlappingPollsListEachNewMessageOnce() {
        val id = conversation("Hi")
        val provider = KusUiServiceLocator.chatProvider()
        // Starts completed so the first load goes through undelayed.
        var held = CompletableDeferred(Unit)
        // Delegates every call to the real provider, except fetchConversation, which first waits
        // on whatever held is at call time.
        val slow = object : KusChatProvider by provider {
            override suspend fun fetchConversation(conversationId: String) = held.await().let { provider.fetchConversation(conversationId) }
        }
        val viewModel = KusChatViewModelFactory(
            id, null, null, null, slow, KusUiServiceLocator.chatPoller(), KusUiServiceLocator.pollingConfigProvider(),
            KusUiServiceLocator.provideChatMessageRepository(), KusUiServiceLocator.provideKbRepository(), MutableLiveData(true)
        ).create(KusChatViewModel::class.java)
        viewModel.bodies { it.size == 2 }
        // From here on every fetchConversation blocks, so polls pile up behind it.
        held = CompletableDeferred()
        core.pollerConfigProvider.updateRefreshInterval(50)
        viewModel.registerPoller()
        viewModel.sendMessage("Where is my parcel?")
        // Waits until the send has reached the server.
        settle({ server.conversations.getValue(id).messages.size == 3 }, millis = 300)
        // Gives more polls time to start and block while the new message is on the server.
        settle(millis = 200)
        // Releases all held fetches at once, so their results arrive overlapping.
        held.complete(Unit)
        settle(millis = 300)
        // Despite several polls returning the same new message, it is listed once.
        assertEquals(listOf("Hello!", "Hi", "Where is my parcel?"), viewModel.bodies())
        viewModel.unregisterPoller()
    }

    @Test
    fun endedMergedAndDeletedConversationsAreShownSo() {
        val id = conversation("Hi")
        val viewModel = viewModel(id)
        core.pollerConfigProvider.updateRefreshInterval(50)
        viewModel.registerPoller()
        // Changing the stub's conversation is picked up by the next poll at the 50 ms interval set
        // above.
        server.conversations.getValue(id).status = "done"
        viewModel.chatUiData.await { it.isChatEnded == true }
        // The ended state is also sent as a one-shot event carrying true.
        assertEquals(true, viewModel.chatEndedEvent.await().getContentIfNotHandled())
        server.conversations.getValue(id).mergedInto = "c-9"
        viewModel.chatUiData.await { it.conversationMergeId == "c-9" }
        server.conversations.getValue(id).deleted = true
        viewModel.chatUiData.await { it.conversationDeleted == true }
        // After the deletion the end-chat button is expected to turn disabled.
        assertEquals(false, viewModel.endChatButtonEnabled.await { !it })
        viewModel.unregisterPoller()
    }

    @Test
    fun aLockedQuickReplyLocksTheInputAndAnotherCustomersConversationIsAnAuthError() {
        val id = conversation("Hi")
        // A quick-reply template with inputLocked true and one action.
        server.addAgentMessage(id, "Pick one", mapOf("templateType" to "quick_replies", "inputLocked" to true,
            "actions" to listOf(mapOf("value" to "a", "displayText" to "A"))))
        // A fresh view model loads the conversation with the locked quick reply as its latest
        // template.
        val locked = viewModel(id).chatUiData.await { it.quickReply != null }
        assertTrue(isInputLockedForQuickReply(locked))
        server.addAgentMessage(id, "Or type", mapOf("templateType" to "quick_replies"))
        // A later quick reply without inputLocked, read by another fresh view model, leaves the
        // input open.
        assertEquals(false, isInputLockedForQuickReply(viewModel(id).chatUiData.await { it.quickReply?.followupText == null && it.quickReply != null }))

        // A conversation owned by a different customer id is put straight into the stub, and
        // fetching it yields AUTH_ERROR.
        server.conversations["c-other"] = Conversation("c-other", "customer-99", null, 1)
        val error = viewModel("c-other").errorFetchingMessagesEvent.await().getContentIfNotHandled()
        assertEquals(KusUIChatMessageError.AUTH_ERROR, error)
    }
}
