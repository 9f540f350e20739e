/*
 * Tests the knowledge-base screens and article view model against a stub knowledge base named
 * "help" with a small category tree and two articles. The settings make the widget KB-only with
 * kbId "kb", so the main activity starts on the knowledge base and intent extras pick a category,
 * article or conversation. The rows helper reads the texts shown in a RecyclerView, and tests
 * compare them with what the tree should list. Other tests check the empty-category and offline
 * views, how article URLs are built, that search needs three characters, and which extra wins.
 */
package com.dranebex.ui.ui.kb

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.stubs.DranebexServer
import com.dranebex.stubs.KnowledgeBase
import com.dranebex.ui.R
import com.dranebex.ui.activities.KusMainActivity
import com.dranebex.ui.await
import com.dranebex.ui.deliverNewIntent
import com.dranebex.ui.init
import com.dranebex.ui.launchMainActivity
import com.dranebex.ui.settle
import com.dranebex.ui.ui.kb.articles.KusArticleViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KusKbScreensTest {
    private val server = DranebexServer()

    init {
        // The slug is the lowercased title and the hash is "h" plus the id, so Refunds with id a1
        // gives the "refunds-ha1" seen in URLs below.
        fun article(id: String, category: String, title: String) = mapOf("id" to id, "categoryId" to category, "title" to title,
            "slug" to title.lowercase(), "hash" to "h$id", "locale" to "en", "body" to title)
        server.chatSettings.putAll(mapOf("widgetType" to "KB_ONLY", "kbId" to "kb"))
        // Root holds Billing and Empty; Billing holds Cards and the article Refunds; Cards holds
        // the article Lost card.
        server.knowledgeBases["kb"] = KnowledgeBase("help", categories = listOf(
            mapOf("id" to "root", "parentId" to null, "name" to "Help", "locale" to "en"),
            mapOf("id" to "billing", "parentId" to "root", "name" to "Billing", "description" to " Money matters ", "locale" to "en"),
            mapOf("id" to "cards", "parentId" to "billing", "name" to "Cards", "description" to "  ", "locale" to "en"),
            mapOf("id" to "empty", "parentId" to "root", "name" to "Empty", "locale" to "en"),
        ), articles = listOf(article("a1", "billing", "Refunds"), article("a2", "cards", "Lost card")))
    }

    @After
    fun stop() = server.close()

    private fun KusMainActivity.host() = supportFragmentManager.primaryNavigationFragment as NavHostFragment

    /**
     * Waits until at least one row is laid out, then reads each row, which is either a TextView
     * itself or has a description TextView.
     */
    private fun KusMainActivity.rows(id: Int): List<String> {
        val list = findViewById<RecyclerView>(id)!!
        settle({ list.childCount > 0 })
        return (0 until list.childCount).map { (list.getChildAt(it) as? TextView ?: list.getChildAt(it).findViewById<TextView>(R.id.description)!!).text.toString() }
    }

    @Test
    fun aCategoryListsItsDescriptionThenCategoriesThenArticles() {
        init(server)
        // Billing lists its description, then its subcategory, then its article; Cards has only
        // its article since its description is blank.
        assertEquals(listOf("Money matters", "Cards", "Refunds"), launchMainActivity(mapOf("openCategoryWithId" to "billing")).rows(R.id.rv_sub_categories))
        init(server)
        assertEquals(listOf("Lost card"), launchMainActivity(mapOf("openCategoryWithId" to "cards")).rows(R.id.rv_sub_categories))
    }

    @Test
    fun anEmptyCategorySaysSoAndOfflineShowsTheBanner() {
        init(server)
        val empty = launchMainActivity(mapOf("openCategoryWithId" to "empty"))
        settle({ empty.findViewById<View>(R.id.empty_search_view)!!.visibility == View.VISIBLE })
        assertEquals(empty.getString(R.string.kus_no_articles), empty.findViewById<TextView>(R.id.empty_title)!!.text.toString())
        // Taking the network away only affects the activity launched after the next init.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        init(server)
        val offline = launchMainActivity(mapOf("openCategoryWithId" to "billing"))
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.offline_banner)!!.visibility)
    }

    @Test
    fun theArticleIsBuiltFromItsUrlsOrTheSettingsAndOpensInTheBrowser() {
        val kb = init(server).kusKbProvider()
        // Given both URLs, the embedded one is used without any /kb/ request to the server.
        val given = KusArticleViewModel(kb, null, "http://help/a1", "http://help/embed/a1")
        given.openArticleById("a1")
        assertEquals("http://help/embed/a1", given.article.await { it.dataOrNull != null }.dataOrNull!!.articleEmbeddedUrl)
        assertEquals(0, server.requests.count { it.path.contains("/kb/") })
        given.openInBrowser()
        assertEquals("http://help/a1", given.openInBrowserEvent.await().getContentIfNotHandled())

        val fetched = KusArticleViewModel(kb, null)
        fetched.openArticleById("a1")
        // Without URLs the article is fetched and its embedded URL is built under the server's
        // /kb/help/en/embed/articles/ path from slug and hash.
        assertEquals("${server.baseUrl}/kb/help/en/embed/articles/refunds-ha1", fetched.article.await { it.dataOrNull != null }.dataOrNull!!.articleEmbeddedUrl)
        fetched.openInBrowser()
        assertEquals("${DranebexCore.kbBaseUrl("help")}/en/refunds-ha1", fetched.openInBrowserEvent.await().getContentIfNotHandled())
        // The replaced knowledge base carries a second argument, and the next browser URL uses it
        // as an https host.
        server.knowledgeBases["kb"] = KnowledgeBase("help", "help.example.com", articles = server.knowledgeBases.getValue("kb").articles)
        // Keeps the last event so the wait below skips it and takes only the new one.
        val before = fetched.openInBrowserEvent.value
        fetched.openInBrowser()
        assertEquals("https://help.example.com/en/refunds-ha1", fetched.openInBrowserEvent.await { it !== before }.getContentIfNotHandled())

        // Settings now point to a knowledge base the stub does not hold, and opening the article
        // ends in a loading error.
        server.chatSettings["kbId"] = "moved"
        val withoutSettings = KusArticleViewModel(init(server).kusKbProvider(), "kb")
        withoutSettings.openArticleById("a1")
        assertEquals(true, withoutSettings.loadingError.await { it })
    }

    @Test
    fun kbOnlyOpensTheArticleOrCategoryOfTheExtrasAndSearchNeedsThreeCharacters() {
        init(server)
        // With both an article and a category in the extras, the article screen opens.
        val article = launchMainActivity(mapOf("openArticleWithId" to "a1", "openCategoryWithId" to "billing"))
        assertEquals(R.id.kus_kb_article_dest, article.host().navController.currentDestination!!.id)
        val web = shadowOf(article.findViewById<WebView>(R.id.web_view)!!)
        settle({ web.lastLoadedUrl != null })
        assertEquals("${server.baseUrl}/kb/help/en/embed/articles/refunds-ha1", web.lastLoadedUrl)

        init(server)
        val root = launchMainActivity()
        // The root lists only its direct children.
        assertEquals(listOf("Billing", "Empty"), root.rows(R.id.rv_sub_categories))
        root.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.kb_search, 0)
        settle({ root.findViewById<EditText>(R.id.search_input) != null })
        val asked = server.requests.size
        // Padded to four characters, but the query is two once trimmed, so no request is sent.
        root.findViewById<EditText>(R.id.search_input)!!.setText(" ab ")
        settle(millis = 300)
        assertEquals(asked, server.requests.size)
        root.findViewById<EditText>(R.id.search_input)!!.setText("lost")
        assertEquals(listOf("Lost card"), root.rows(R.id.results))
    }

    @Test
    fun aConversationWinsOverAnArticleAndTheKbHomeHasTheBottomNavigation() {
        val chat = init(server).kusChatProvider()
        val id = runBlocking { chat.createConversation("Help", listOf("Hi"), emptyList()).dataOrNull!!.first.id }
        // With a conversation and an article in the extras, the chat screen opens, without the
        // bottom navigation.
        val kbOnly = launchMainActivity(mapOf("openConversationWithId" to id, "openArticleWithId" to "a1"))
        settle({ kbOnly.host().navController.currentDestination?.id == R.id.kus_chat_screen_dest })
        assertEquals(R.id.kus_chat_screen_dest, kbOnly.host().navController.currentDestination!!.id)
        assertEquals(View.GONE, kbOnly.findViewById<View>(R.id.kus_bottom_navigation_view)!!.visibility)
        deliverNewIntent(mapOf("openArticleWithId" to "a2"))
        settle({ kbOnly.host().navController.currentDestination?.id == R.id.kus_kb_article_dest })
        assertEquals(R.id.kus_kb_article_dest, kbOnly.host().navController.currentDestination!!.id)

        // A knowledge-base home widget opens on the root category and shows the bottom navigation.
        server.chatSettings["widgetType"] = "KNOWLEDGE_BASE_HOME"
        init(server, options = DranebexOptions(server.baseUrl))
        val home = launchMainActivity()
        assertEquals(R.id.kus_kb_root_category_dest, home.host().navController.currentDestination!!.id)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.kus_bottom_navigation_view)!!.visibility)
    }
}
