/*
 * Tests the chat history screen and its view model against a stub server whose greeting and
 * offline texts feed the empty view. A helper creates an open, a closed, a deleted and a draft
 * conversation, and tests check which are listed and in what order. Other tests check when the
 * new-conversation buttons hide, how offline and reconnects show, and that openChat opens each
 * notification once. The last test drives the real activity through navigation and the
 * conversation list. Tests call init(server) again after settings change so the core is rebuilt
 * from them.
 */
package com.dranebex.ui.ui.chathistory

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.core.DranebexOptions
import com.dranebex.stubs.DranebexServer
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.R
import com.dranebex.ui.await
import com.dranebex.ui.deliverNewIntent
import com.dranebex.ui.init
import com.dranebex.ui.launchMainActivity
import com.dranebex.ui.settle
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class KusChatHistoryTest {
    private val server = DranebexServer()
    private val context = RuntimeEnvironment.getApplication()

    init {
        server.chatSettings.putAll(mapOf("greetingMessage" to "Hi there", "offlineMessage" to "We are away"))
    }

    @After
    fun stop() = server.close()

    /**
     * Built directly, with a network monitor for the test application context so the shadowed
     * connectivity state reaches it.
     */
    private fun viewModel() = KusChatHistoryViewModel(
        KusUiServiceLocator.chatProvider(), KusUiServiceLocator.conversationRepository(),
        networkMonitor = KusUiServiceLocator.networkMonitor(context)
    )

    /** Conversations: open, closed, deleted and a draft, oldest first. */
    private fun conversations(): List<String> {
        val chat = KusUiServiceLocator.chatProvider()
        return runBlocking {
            // Three conversations with one message each, created in order, so later ones are
            // newer.
            val ids = listOf("Open", "Closed", "Deleted").map { chat.createConversation(it, listOf("Hi"), emptyList()).dataOrNull!!.first.id }
            // The second is ended through the provider.
            chat.endConversation(ids[1])
            // The third is only flagged deleted on the stub.
            server.conversations.getValue(ids[2]).deleted = true
            // The draft has no messages; the four ids are returned and callers take the first two.
            ids + chat.createConversation("Draft", emptyList(), emptyList()).dataOrNull!!.first.id
        }
    }

    @Test
    fun closedConversationsAreListedLatestFirstButNotDeletedOnesOrDrafts() {
        init(server)
        val (open, closed) = conversations()
        val items = viewModel().historyUiData.await { it.items != null }.items!!
        // The closed conversation is newer than the open one and comes first; the deleted one and
        // the draft are left out.
        assertEquals(listOf(closed, open), items.map { it.id })
        assertEquals(listOf(true, false), items.map { it.isClosed })
    }

    @Test
    fun theNewConversationButtonFollowsSingleSessionTheOptionAndTheResult() {
        init(server)
        conversations()
        assertEquals(false, viewModel().hideNewConversationButton.await())
        server.chatSettings["singleSessionChat"] = true
        // Rebuilds the core so the single-session setting takes effect; with conversations
        // present, the button hides.
        init(server)
        assertEquals(true, viewModel().hideNewConversationButton.await())
        // The option hides the button even with single session switched off below, in the empty
        // view as well.
        init(server, options = DranebexOptions(server.baseUrl, shouldHideNewConversationButton = true))
        server.chatSettings["singleSessionChat"] = false
        val hiddenByOption = viewModel()
        assertEquals(true, hiddenByOption.hideNewConversationButton.await())
        assertEquals(true, hiddenByOption.hideNewConversationButtonInEmptyView.await())

        server.conversations.clear()
        init(server)
        val empty = viewModel()
        // With no conversations the list's button hides but the empty view's own button stays.
        assertEquals(true, empty.hideNewConversationButton.await())
        assertEquals(false, empty.hideNewConversationButtonInEmptyView.await())

        conversations()
        val failing = viewModel()
        // Waits until the listing has loaded and the button shows.
        assertEquals(false, failing.hideNewConversationButton.await { !it })
        server.close()
        // With the server closed this fetch fails, and a failed result hides the button.
        failing.fetchConversations(true)
        assertEquals(true, failing.hideNewConversationButton.await { it })
    }

    @Test
    fun theEmptyViewGreetsOnlineAndSaysAwayOfflineAndAReconnectIsAnEvent() {
        init(server)
        val online = viewModel()
        // Online with no conversations, the empty view shows the greeting.
        assertEquals(true to "Hi there", online.emptyChatHistory.await())

        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // With no active network the shadowed connectivity manager reports the device offline.
        connectivity.setActiveNetworkInfo(null)
        val offline = viewModel()
        // Skips any earlier emission until the offline text arrives.
        assertEquals(true to "We are away", offline.emptyChatHistory.await { !it.first || it.second == "We are away" })
        val reconnects = mutableListOf<Boolean?>()
        offline.tryReconnect.observeForever { reconnects += it.getContentIfNotHandled() }
        // Gives the monitor time to register its network callback before it is fired.
        settle(millis = 200)
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        settle({ reconnects.lastOrNull() == true })
        // The first recorded event is false, while offline, and the network becoming available
        // adds true.
        assertEquals(listOf(false, true), reconnects)
    }

    @Test
    fun openChatOpensOncePerNotificationAndNeverMinusOne() {
        init(server)
        val viewModel = viewModel()
        val opened = mutableListOf<String>()
        viewModel.openConversationWithId.observeForever { event -> event.getContentIfNotHandled()?.let { opened += it } }
        // Notification 7 comes with "-1", then twice with "c-1", then notification 8 with "c-2";
        // only the repeated pair and the "-1" open nothing.
        listOf(7 to "-1", 7 to "c-1", 7 to "c-1", 8 to "c-2").forEach { (notification, id) ->
            viewModel.openChat(notification, id)
            settle(millis = 50)
        }
        assertEquals(listOf("c-1", "c-2"), opened)
    }

    @Test
    fun theHistoryScreenListsTheServersConversationsAndOpensOne() {
        server.chatSettings["widgetType"] = "CHAT_HISTORY"
        init(server)
        val (open, closed) = conversations()
        val activity = launchMainActivity()
        val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        fun shown() = host.navController.currentBackStackEntry!!.let { it.destination.id to it.arguments?.getString("conversationId") }
        // An intent asking for the closed conversation opens the chat screen with its id.
        deliverNewIntent(mapOf("openConversationWithId" to closed))
        settle({ shown() == (R.id.kus_chat_screen_dest to closed) })
        assertEquals(R.id.kus_chat_screen_dest to closed, shown())
        // Navigating up returns to the conversation list.
        activity.onSupportNavigateUp()
        settle(millis = 500)
        assertEquals(R.id.kus_conversation_dest, shown().first)

        val list = activity.findViewById<RecyclerView>(R.id.rv_conversations)!!
        // Waits until the adapter has both listed conversations, then lets the rows lay out.
        settle({ list.adapter?.itemCount == 2 })
        settle(millis = 200)
        assertEquals(2, list.childCount)
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.title)!!.text }
        assertEquals(listOf("Closed", "Open"), titles)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_view)!!.visibility)
        // Row 1 is "Open"; clicking it opens the chat screen, where the bottom navigation is
        // hidden.
        list.getChildAt(1).performClick()
        settle({ host.navController.currentDestination?.id == R.id.kus_chat_screen_dest })
        assertEquals(open, host.navController.currentBackStackEntry!!.arguments!!.getString("conversationId"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.kus_bottom_navigation_view)!!.visibility)
    }
}
