/*
 * Launches KusMainActivity under Robolectric to check which screen the widget type and settings
 * lead to. Each test seeds the server's chat settings, calls init, and uses launchMainActivity,
 * which returns once a fragment is showing. Later changes such as the unread badge arrive
 * asynchronously and are awaited with settle.
 */
package com.dranebex.ui.activities

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.dranebex.stubs.DranebexServer
import com.dranebex.stubs.addAgentMessage
import com.dranebex.ui.R
import com.dranebex.ui.init
import com.dranebex.ui.launchMainActivity
import com.dranebex.ui.settle
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KusMainActivityTest {
    private val server = DranebexServer()

    @After
    fun stop() = server.close()

    /**
     * Reads the text of R.id.message, the view used by both the error screen and the disabled
     * screen.
     */
    private fun KusMainActivity.message() = findViewById<TextView>(R.id.message)!!.text.toString()

    @Test
    fun aMissingApiKeyShowsTheErrorScreenWithTheProperty() {
        init(server, apiKey = "")
        val activity = launchMainActivity()
        // An empty api key is reported by naming the missing property, and the bottom navigation
        // stays hidden.
        assertEquals("Chat can't start: apiKey is missing.", activity.message())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.kus_bottom_navigation_view)!!.visibility)
    }

    @Test
    fun theHistoryTypeOpensTheChatTabWithItsBadgeAndADefaultExtraKeepsIt() {
        server.chatSettings["widgetType"] = "CHAT_HISTORY"
        val chat = init(server).kusChatProvider()
        // Created before launch, with an agent reply that leaves one message unread, so the chat
        // tab's badge has a count to show.
        val conversation = runBlocking { chat.createConversation("Order", listOf("Hi"), emptyList()).dataOrNull!!.first }
        server.addAgentMessage(conversation.id, "Hello from an agent")
        // The "DEFAULT" extra leaves the settings' history widget type in force, so the chat tab
        // and its conversation destination are selected.
        val activity = launchMainActivity(mapOf("widget_type" to "DEFAULT"))
        val navigation = activity.findViewById<BottomNavigationView>(R.id.kus_bottom_navigation_view)!!
        assertEquals(View.VISIBLE, navigation.visibility)
        assertEquals(R.id.kus_chat_navigation, navigation.selectedItemId)
        val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        assertEquals(R.id.kus_conversation_dest, host.navController.currentDestination!!.id)
        val badge = navigation.getBadge(R.id.kus_chat_navigation)!!
        settle({ badge.isVisible })
        assertTrue(badge.isVisible)
        // Marking every message in the conversation as read should hide the badge once the new
        // count reaches the activity.
        runBlocking { chat.markRead(conversation.id, server.conversations.getValue(conversation.id).messages.map { it.id }) }
        settle({ !badge.isVisible })
        assertFalse(badge.isVisible)
    }

    @Test
    fun disabledChatShowsTheDisabledScreen() {
        server.chatSettings["enabled"] = false
        init(server)
        val activity = launchMainActivity()
        assertEquals(activity.getString(R.string.kus_chat_disabled), activity.message())
    }
}
