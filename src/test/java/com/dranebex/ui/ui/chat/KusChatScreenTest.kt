/*
 * Drives the chat screen of KusMainActivity in chat-only mode through its templates and
 * end-of-chat survey. chatScreen seeds settings, creates a conversation that opens with "Hi", adds
 * one agent message carrying an optional template and articles, launches the activity, and waits
 * until the agent's text is shown. Tests then click views and settle until the server's stored
 * conversation or the navigation destination changes. The texts, chip and sent helpers read what
 * the screen lists, find a chip by its label, and fetch the last message the server stored.
 */
package com.dranebex.ui.ui.chat

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.stubs.DranebexServer
import com.dranebex.stubs.addAgentMessage
import com.dranebex.ui.R
import com.dranebex.ui.activities.KusMainActivity
import com.dranebex.ui.init
import com.dranebex.ui.launchMainActivity
import com.dranebex.ui.settle
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KusChatScreenTest {
    private val server = DranebexServer()
    /**
     * Assigned by chatScreen. The sent helper reads it, so it must only be used after chatScreen
     * has run.
     */
    private lateinit var conversationId: String

    @After
    fun stop() = server.close()

    /** KusMainActivity in chat-only mode, showing the conversation whose last message is the agent's. */
    private fun chatScreen(body: String, template: Map<String, Any?>? = null, articles: List<Map<String, Any?>> = emptyList()): KusMainActivity {
        server.chatSettings.putAll(mapOf("widgetType" to "CHAT_ONLY", "teamName" to "Support"))
        // Stored on the server as the string "100". Tests such as aLockedSurveyOpensReadOnly
        // change server state after launch and wait for the screen to reflect it.
        server.pollerInterval = "100"
        val core = init(server)
        conversationId = runBlocking { core.kusChatProvider().createConversation("Help", listOf("Hi"), emptyList()).dataOrNull!!.first.id }
        server.addAgentMessage(conversationId, body, template, articles)
        return launchMainActivity().also { activity -> settle({ activity.texts().contains(body) }) }
    }

    private fun KusMainActivity.host() = supportFragmentManager.primaryNavigationFragment as NavHostFragment

    private fun KusMainActivity.texts(): List<String> {
        // Returns empty until rv_chat exists, so settle conditions can poll before the chat view
        // is inflated.
        val list = findViewById<RecyclerView>(R.id.rv_chat) ?: return emptyList()
        // Walks the view tree depth first and collects text from every TextView, which includes
        // Buttons and Chips.
        fun texts(view: View): List<String> = when (view) {
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            is TextView -> listOf(view.text.toString())
            else -> emptyList()
        }
        return texts(list)
    }

    /**
     * Picks the first chip whose label is exactly text, and throws if no chip has that label.
     */
    private fun KusMainActivity.chip(text: String) =
        findViewById<ChipGroup>(R.id.chip_group)!!.let { group -> (0 until group.childCount).map { group.getChildAt(it) as Chip } }
            .first { it.text == text }

    private fun sent() = server.conversations.getValue(conversationId).messages.last()

    @Test
    fun chatOnlyModeShowsTheConversationAndAQuickReplyChosenIsSent() {
        val activity = chatScreen("Pick one", mapOf("templateType" to "quick_replies",
            "actions" to listOf(mapOf("value" to "yes", "displayText" to "Yes please"))))
        // Chat-only mode hides the bottom navigation and starts directly on the chat screen
        // destination.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.kus_bottom_navigation_view)!!.visibility)
        assertEquals(R.id.kus_chat_screen_dest, activity.host().navController.currentDestination!!.id)
        assertTrue(activity.texts().containsAll(listOf("Hi", "Pick one")))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.input_view)!!.visibility)
        activity.chip("Yes please").performClick()
        // Waits for both the server to store the reply and the list to show it, since the two can
        // happen at different times.
        settle({ sent().body == "Yes please" && activity.texts().contains("Yes please") })
        // The chosen quick reply is sent as an action holding its value and display text.
        assertEquals(mapOf("value" to "yes", "displayText" to "Yes please"), sent().action)
        assertTrue(activity.texts().contains("Yes please"))
    }

    @Test
    fun anMllLeafChosenInTheSheetIsSent() {
        // A two-level tree: Billing has a child (Refunds), while Other is a leaf.
        val mll = mapOf("id" to "root", "displayName" to "Topics", "children" to listOf(
            mapOf("id" to "billing", "displayName" to "Billing", "children" to listOf(mapOf("id" to "refunds", "displayName" to "Refunds"))),
            mapOf("id" to "other", "displayName" to "Other"),
        ))
        // inputLocked disables the text input until a choice is made.
        val activity = chatScreen("Choose a topic", mapOf("templateType" to "mll", "mll" to mll, "inputLocked" to true))
        assertFalse(activity.findViewById<EditText>(R.id.input)!!.isEnabled)
        // Billing has children, so clicking it opens the bottom sheet instead of sending anything.
        activity.chip("Billing").performClick()
        settle({ activity.host().navController.currentDestination?.id == R.id.kus_mll_bottom_sheet_dest })
        val sheet = activity.host().childFragmentManager.fragments.last() as com.dranebex.ui.ui.chat.mll.KusMllBottomSheet
        // Waits until the sheet's list shows a row with that label, then returns the row.
        fun row(text: String) = sheet.requireView().findViewById<RecyclerView>(R.id.list)!!.let { list ->
            settle({ (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.item_text)!!.text == text } })
            (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.item_text)!!.text == text }
        }
        // Choosing the leaf sends its id as the value and its name as the text, then navigation
        // returns to the chat screen.
        row("Refunds").performClick()
        settle({ sent().body == "Refunds" })
        assertEquals(mapOf("value" to "refunds", "displayText" to "Refunds"), sent().action)
        assertEquals(R.id.kus_chat_screen_dest, activity.host().navController.currentDestination!!.id)
    }

    @Test
    fun aDeflectionArticleOpensTheArticle() {
        val activity = chatScreen("These may help", mapOf("templateType" to "deflection"),
            listOf(mapOf("articleId" to "a1", "title" to "Refunds", "knowledgeBaseId" to "kb", "articleUrl" to "http://help/a1",
                "articleEmbeddedUrl" to "http://help/embed/a1")))
        // Each deflection article is shown as a TextView carrying its title.
        val article = activity.findViewById<RecyclerView>(R.id.rv_articles)!!.getChildAt(0)
        assertEquals("Refunds", (article as TextView).text)
        article.performClick()
        settle({ activity.host().navController.currentDestination?.id == R.id.kus_chat_kb_article_dest })
        val entry = activity.host().navController.currentBackStackEntry!!
        assertEquals(R.id.kus_chat_kb_article_dest, entry.destination.id)
        // The article destination receives the article id and the article's embedded URL as the
        // "embeddedHtml" argument.
        assertEquals("a1" to "http://help/embed/a1", entry.arguments!!.getString("articleId") to entry.arguments!!.getString("embeddedHtml"))
    }

    @Test
    fun aChatIsEndedFromItsSheetAndItsRatingAndAnswersAreSubmitted() {
        server.chatSettings["satisfactionForm"] = mapOf("ratingPrompt" to "Rate us",
            "questions" to listOf(mapOf("id" to "q1", "type" to "text", "prompt" to "Why?")))
        val activity = chatScreen("Anything else?")
        // End chat opens a confirmation sheet. Confirming marks the conversation "done" on the
        // server, adds the ended notice, and shows the rating views.
        activity.findViewById<Button>(R.id.end_chat)!!.performClick()
        settle({ activity.host().navController.currentDestination?.id == R.id.kus_end_chat_bottom_sheet_dest })
        val endSheet = activity.host().childFragmentManager.fragments.last()
        endSheet.requireView().findViewById<Button>(R.id.confirm)!!.performClick()
        settle({ activity.findViewById<View>(R.id.iv_rating_4) != null })
        assertEquals("done", server.conversations.getValue(conversationId).status)
        assertTrue(activity.texts().contains(activity.getString(R.string.kus_conversation_ended)))
        // The input is only expected to be gone after a further short settle.
        settle(millis = 300)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.input_view)!!.visibility)

        // Tapping a rating stores it on the server (4.0) before any answers are given, then opens
        // the response sheet.
        activity.findViewById<View>(R.id.iv_rating_4)!!.performClick()
        settle({ activity.host().navController.currentDestination?.id == R.id.kus_csat_response_dest })
        assertEquals(4.0, server.conversations.getValue(conversationId).satisfaction!!.rating)
        val sheet = activity.host().childFragmentManager.fragments.last().requireView()
        val submit = sheet.findViewById<Button>(R.id.submit)!!
        // Submit stays disabled until the text question has an answer.
        assertFalse(submit.isEnabled)
        sheet.findViewById<EditText>(R.id.answer)!!.setText("Quick")
        settle({ submit.isEnabled })
        submit.performClick()
        settle({ server.conversations.getValue(conversationId).satisfaction!!.answers != null })
        // Answers are stored as a question id with a list of values.
        assertEquals(listOf(mapOf("questionId" to "q1", "values" to listOf("Quick"))), server.conversations.getValue(conversationId).satisfaction!!.answers)
        settle({ activity.host().childFragmentManager.findFragmentByTag("csat_confirmation_dialog") != null })
        assertTrue(activity.host().childFragmentManager.findFragmentByTag("csat_confirmation_dialog") != null)

        settle(millis = 300)
        activity.findViewById<View>(R.id.iv_rating_4)!!.performClick()
        settle({ activity.host().navController.currentDestination?.id == R.id.kus_csat_response_dest })
        // The confirmation dialog may still be among the fragments, so the response sheet is found
        // by its submit button.
        val reopened = activity.host().childFragmentManager.fragments.last { it.view?.findViewById<View>(R.id.submit) != null }.requireView()
        // Reopening the sheet shows the answer saved before.
        settle({ reopened.findViewById<EditText>(R.id.answer)?.text?.toString() == "Quick" })
        assertEquals("Quick", reopened.findViewById<EditText>(R.id.answer)!!.text.toString())
    }

    @Test
    fun aLockedSurveyOpensReadOnly() {
        server.chatSettings["satisfactionForm"] = mapOf("questions" to listOf(mapOf("id" to "q1", "type" to "text", "prompt" to "Why?")))
        val activity = chatScreen("Bye")
        // The server now reports the conversation as done with a locked rating of 3. The screen
        // has to pick this up on its own and select rating 3.
        server.conversations.getValue(conversationId).apply {
            status = "done"
            satisfaction = com.dranebex.stubs.Satisfaction("s-1", server.chatSettings["satisfactionForm"] as Map<String, Any?>, conversationId)
                .apply { rating = 3; lockedAt = "2020-01-01T00:00:00Z" }
        }
        settle({ activity.findViewById<View>(R.id.iv_rating_3)?.isSelected == true })
        // Tapping 5 and then 3 on a locked survey leaves the stored rating at 3.
        activity.findViewById<View>(R.id.iv_rating_5)!!.performClick()
        activity.findViewById<View>(R.id.iv_rating_3)!!.performClick()
        settle({ activity.host().navController.currentDestination?.id == R.id.kus_csat_response_dest })
        val sheet = activity.host().childFragmentManager.fragments.last().requireView()
        settle({ sheet.findViewById<EditText>(R.id.answer) != null })
        // The sheet opens read-only: submit is hidden and the answer field is disabled.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.submit)!!.visibility)
        assertFalse(sheet.findViewById<EditText>(R.id.answer)!!.isEnabled)
        assertEquals(3, server.conversations.getValue(conversationId).satisfaction!!.rating)
    }
}
