/*
 * Tests the knowledge base and push registration providers, and the Moshi adapter for
 * KusPubnubAuth, against a local DranebexServer. core() initializes DranebexCore again for each
 * use. Its options can name a knowledge base id; without one, the id comes from the server's
 * "kbId" chat setting. The init block seeds two bases: kb-1 holds English and French root
 * categories and three articles, while kb-2 holds a single article, so each assertion shows which
 * base a call reached.
 */
package com.dranebex.core.providers

import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.core.models.KusResult
import com.dranebex.core.network.api.KusPubnubAuth
import com.dranebex.stubs.DranebexServer
import com.dranebex.stubs.KnowledgeBase
import com.squareup.moshi.JsonDataException
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KusKbAndPushProvidersTest {
    private val server = DranebexServer()

    /**
     * With the default null id, the base is chosen from chat settings. A non-null id is fixed in
     * the options.
     */
    private fun core(knowledgeBaseId: String? = null) = DranebexCore.init(
        RuntimeEnvironment.getApplication(), "key", DranebexOptions(server.baseUrl, knowledgeBaseId)
    )

    init {
        // The slug is the lowercased title with spaces turned into hyphens, e.g. "Refund policy"
        // becomes "refund-policy". Every body starts with "About", so a search for "about" matches
        // every article in a locale.
        fun article(id: String, category: String, title: String, locale: String = "en", featured: Boolean = false) =
            mapOf("id" to id, "categoryId" to category, "title" to title, "slug" to title.lowercase().replace(' ', '-'),
                "hash" to "h$id", "locale" to locale, "isFeatured" to featured, "body" to "About $title")
        // The first two arguments are the subdomain and the domain name, which are checked later
        // against the settings' domain and base URL.
        server.knowledgeBases["kb-1"] = KnowledgeBase(
            "help", "help.example.com",
            categories = listOf(
                mapOf("id" to "root", "parentId" to null, "name" to "Help", "locale" to "en"),
                mapOf("id" to "billing", "parentId" to "root", "name" to "Billing", "description" to "Money", "locale" to "en"),
                mapOf("id" to "racine", "parentId" to null, "name" to "Aide", "locale" to "fr"),
            ),
            articles = listOf(
                article("a1", "billing", "Refund policy", featured = true),
                article("a2", "billing", "Invoices"),
                article("a3", "racine", "Remboursement", "fr", featured = true),
            ),
        )
        server.knowledgeBases["kb-2"] = KnowledgeBase("other", articles = listOf(article("b1", "x", "Elsewhere")))
    }

    @After
    fun stop() = server.close()

    @Test
    fun theKnowledgeBaseIsReadInTheLocaleFromTheConfiguredBase() = runBlocking {
        // Set before core() runs, so this core finds kb-1 only through the settings.
        server.chatSettings["kbId"] = "kb-1"
        val kb = core().kusKbProvider()
        // Locale.US picks the English root "Help" and its child Billing. The French root "racine"
        // only appears for Locale.FRANCE.
        val root = kb.fetchRootCategory(Locale.US).dataOrNull!!
        assertEquals("Help" to listOf("Billing"), root.name to root.categories!!.map { it.name })
        assertEquals("Aide", kb.fetchRootCategory(Locale.FRANCE).dataOrNull!!.name)
        // a3 is also featured but French, so only the English featured article is listed.
        assertEquals(listOf("Refund policy"), kb.fetchFeaturedArticles(Locale.US).dataOrNull!!.map { it.title })
        val billing = kb.fetchCategoryById("billing", Locale.US).dataOrNull!!
        assertEquals(listOf("a1", "a2"), billing.articles!!.map { it.id })
        // The search term is trimmed of surrounding spaces before matching, and "invoi" then finds
        // only "Invoices".
        assertEquals(listOf("Invoices"), kb.searchArticles("  invoi ", 1, 10, Locale.US).dataOrNull!!.map { it.title })
        // "about" matches both English articles through their bodies. Page 2 with a page size of 1
        // gives the second one, a2.
        assertEquals(listOf("a2"), kb.searchArticles("about", 2, 1, Locale.US).dataOrNull!!.map { it.id })
        val article = kb.getArticleById("a1", Locale.US, null).dataOrNull!!
        assertEquals("refund-policy" to "en", article.slug to article.lang)
        val settings = kb.getKnowledgeBaseSettings()!!.dataOrNull!!
        // The base URL joins the server base URL, "/kb/" and the subdomain. DranebexCore.kbBaseUrl
        // builds the same value from the subdomain alone.
        assertEquals("help.example.com" to "${server.baseUrl}/kb/help", settings.domain!!.domainName to settings.baseUrl)
        assertEquals("${server.baseUrl}/kb/help", DranebexCore.kbBaseUrl(settings.subdomain))
    }

    @Test
    fun anExplicitOrConfiguredIdWinsAndShortTermsAndMissingIdsAskNothing() = runBlocking {
        val kb = core("kb-1").kusKbProvider()
        server.chatSettings["kbId"] = "kb-2"
        // An id passed to the call beats both the id in the options and the one in settings.
        assertEquals("Elsewhere", kb.getArticleById("b1", Locale.US, "kb-2").dataOrNull!!.title)
        // Without a per-call id, the options' kb-1 beats the settings' kb-2.
        assertEquals("Help", kb.fetchRootCategory(Locale.US).dataOrNull!!.name)
        val asked = server.requests.size
        // After trimming, " ab  " is two characters. It yields an empty list, and the unchanged
        // request count shows that no request was made.
        assertEquals(emptyList<Any>(), kb.searchArticles(" ab  ", 1, 10, Locale.US).dataOrNull)
        assertEquals(asked, server.requests.size)

        server.chatSettings.remove("kbId")
        // With no id in options or settings, getKnowledgeBaseSettings returns null rather than an
        // Error, while fetching a category does return an Error.
        val unconfigured = core().kusKbProvider()
        assertNull(unconfigured.getKnowledgeBaseSettings())
        assertTrue(unconfigured.fetchRootCategory(Locale.US) is KusResult.Error)
    }

    @Test
    fun aDeviceTokenIsRegisteredOnTheCustomersChannelAndRemoved() = runBlocking {
        val core = core()
        val push = core.kusPushRegistrationProvider()
        // A blank token is rejected before anything is stored, either in shared preferences or on
        // the server.
        assertTrue(push.registerDeviceToken("  ") is KusResult.Error)
        assertNull(core.sharedPreferences.newDeviceToken)
        assertEquals(emptyMap<String, Any>(), server.pushRegistrations)

        assertEquals(true, push.registerDeviceToken("device-1").dataOrNull)
        assertEquals("device-1", core.sharedPreferences.newDeviceToken)
        // The server maps each token to the set of customer ids it is registered for, here the
        // single "customer-1".
        assertEquals(mapOf("device-1" to setOf("customer-1")), server.pushRegistrations)
        assertEquals(true, push.deregisterDeviceForPushNotifications().dataOrNull)
        assertEquals(emptyMap<String, Any>(), server.pushRegistrations)
    }

    @Test
    fun pushAuthNeedsEveryFieldPresentAndNotNull() {
        // Runs without runBlocking because only JSON parsing is tested. Unknown keys such as
        // "extra" are ignored, and ttl is read as a Double.
        val adapter = core().network.moshi.adapter(KusPubnubAuth::class.java)
        val keyset = """{"subscribeKey":"s","token":"t"}"""
        val auth = adapter.fromJson("""{"ttl":60,"extra":1,"sharedKeyset":$keyset,"orgKeysets":[$keyset]}""")!!
        assertEquals(60.0, auth.ttl, 0.0)
        assertEquals("t", auth.orgKeysets.single().token)
        // A missing orgKeysets and a null ttl both throw JsonDataException, and the message names
        // the field in each case.
        val missing = assertThrows(JsonDataException::class.java) {
            adapter.fromJson("""{"ttl":60,"sharedKeyset":$keyset}""")
        }
        assertTrue(missing.message!!.contains("orgKeysets"))
        val nullTtl = assertThrows(JsonDataException::class.java) {
            adapter.fromJson("""{"ttl":null,"sharedKeyset":$keyset,"orgKeysets":[]}""")
        }
        assertTrue(nullTtl.message!!.contains("ttl"))
    }
}
