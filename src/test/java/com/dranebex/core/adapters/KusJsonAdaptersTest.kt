/*
 * Checks the Moshi adapters built by the core's network, which read JSON:API-style documents
 * (data, relationships, included) into chat models. The cases cover message lists and single
 * messages, attachments, satisfactions and CSAT forms. They also check the null result for
 * documents with no data or with data of another type. Some of these inputs also send a log to the
 * stub server, and awaitLogs waits for the expected number.
 */
package com.dranebex.core.adapters

import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexOptions
import com.dranebex.core.models.chat.KusArticleMessage
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusCsatForm
import com.dranebex.core.models.chat.KusMessageTemplateType
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.stubs.DranebexServer
import com.squareup.moshi.Types
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KusJsonAdaptersTest {
    private val server = DranebexServer()
    /**
     * Taking moshi from the initialised core means the adapters registered there are the ones
     * tested.
     */
    private val moshi = DranebexCore.init(RuntimeEnvironment.getApplication(), "key", DranebexOptions(server.baseUrl))
        .network.moshi

    @After
    fun stop() = server.close()

    /**
     * Polls every 20 ms for up to 5 seconds until count logs arrive, then asserts that exactly
     * count arrived.
     */
    private fun awaitLogs(count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (server.logs.size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(count, server.logs.size)
    }

    @Test
    fun aListOfMessagesKeepsMessagesWithTheirSenderAttachmentsAndTemplate() {
        // The parameterized type makes Moshi select the List<KusChatMessage> adapter rather than
        // the single-message one.
        val adapter = moshi.adapter<List<KusChatMessage>>(
            Types.newParameterizedType(List::class.java, KusChatMessage::class.java)
        )
        val messages = adapter.fromJson(
            """{"data":[
              {"type":"chat_message","id":"m1","attributes":{"body":"Try these","direction":"out","createdAt":1000},
               "relationships":{"sentBy":{"data":{"id":"u1","type":"user"}},
                 "attachments":{"data":[{"id":"a1","type":"attachment"}]},
                 "template":{"data":{"id":"t1","type":"message_template"}}}},
              {"type":"conversation","id":"c1","attributes":{}},
              {"type":"chat_message","id":"m2","attributes":{"body":"Thanks","direction":"in"}}],
             "included":[
              {"type":"message_template","id":"t1","attributes":{"templateType":"deflection","body":"Did it help?",
                "actions":[{"value":"yes","displayText":"Yes"}]}},
              {"type":"kb_article","id":"k1","attributes":{"title":"Reset a password","articleId":"k1"}}]}"""
        )!!
        // The conversation entry in data is skipped, and the chat messages keep their order.
        assertEquals(listOf("m1", "m2"), messages.map { it.id })
        val first = messages[0]
        assertEquals("u1", first.sentById)
        assertEquals(listOf("a1"), first.attachmentIds)
        assertEquals(1000L, first.createdAt)
        // "Thanks" appears only in m2, so m1's rawJson holds more than m1's own entry.
        assertTrue(first.rawJson!!.contains("Thanks"))
        // t1 is resolved from included by its id. The deflection type makes the template a
        // KusArticleMessage, and its articles come from the kb_article entries in included.
        val template = first.template as KusArticleMessage
        assertEquals("t1", template.id)
        assertEquals(KusMessageTemplateType.DEFLECTION, template.templateType)
        assertEquals("yes", template.actions!!.single().value)
        assertEquals(listOf("k1" to "Reset a password"), template.articles!!.map { it.id to it.title })
        // A message without a template relationship gets a null template.
        assertNull(messages[1].template)

        // A document without data reads as null, and one log reaches the server.
        assertNull(adapter.fromJson("""{"included":[]}"""))
        awaitLogs(1)
    }

    @Test
    fun oneMessageIsReadWrappedOrBareAndOtherDocumentsGiveNull() {
        val adapter = moshi.adapter(KusChatMessage::class.java)
        val wrapped = adapter.fromJson(
            """{"data":{"type":"chat_message","id":"m1","attributes":{"body":"Hello"},
               "relationships":{"template":{"data":{"id":"t1","type":"message_template"}}}},
               "included":[{"type":"message_template","id":"t1","attributes":{"templateType":"quick_replies"}}]}"""
        )!!
        assertEquals("m1" to "Hello", wrapped.id to wrapped.body)
        // "quick_replies" maps to QUICK_REPLY, and such a template is not an article message.
        assertEquals(KusMessageTemplateType.QUICK_REPLY, wrapped.template!!.templateType)
        assertTrue(wrapped.template !is KusArticleMessage)
        // An object without a data key is read as a bare message.
        assertEquals("Bare", adapter.fromJson("""{"body":"Bare"}""")!!.body)
        // Data of the satisfaction_response or conversation type gives null. The single log
        // awaited for this test arrives across the three calls.
        assertNull(adapter.fromJson("""{"data":{"type":"satisfaction_response","id":"s1","attributes":{}}}"""))
        assertNull(adapter.fromJson("""{"data":{"type":"conversation","id":"c1","attributes":{}}}"""))
        awaitLogs(1)
    }

    @Test
    fun anAttachmentTakesItsLinkOrAnEmptyOne() {
        val adapter = moshi.adapter(KusChatAttachment::class.java)
        val attachment = adapter.fromJson(
            """{"data":{"type":"attachment","id":"a1","attributes":{"name":"a.png","contentType":"image/png"},
               "links":{"related":"http://files/a1"}}}"""
        )!!
        assertEquals(listOf("a1", "a.png", "image/png", "http://files/a1"),
            listOf(attachment.id, attachment.name, attachment.contentType, attachment.link))
        // An attachment without links gets "" as its link.
        assertEquals("", adapter.fromJson("""{"data":{"type":"attachment","id":"a2","attributes":{}}}""")!!.link)
        assertNull(adapter.fromJson("""{"data":{"type":"chat_message","id":"m1","attributes":{}}}"""))
    }

    @Test
    fun aSatisfactionJoinsItsResponseFormConversationAndLockTime() {
        // The response's relationship supplies the conversation id, and the satisfaction entry in
        // included becomes its form.
        val satisfaction = moshi.adapter(KusSatisfaction::class.java).fromJson(
            """{"data":{"type":"satisfaction_response","id":"r1",
                 "attributes":{"rating":4,"lockedAt":"1970-01-01T00:00:01Z",
                   "answers":[{"questionId":"q1","values":["Fast"]}]},
                 "relationships":{"conversation":{"data":{"id":"c1","type":"conversation"}}}},
               "included":[{"type":"satisfaction","id":"f1","attributes":{"ratingPrompt":"How did we do?",
                 "questions":[{"id":"q1","type":"radio","prompt":"Why?","options":["Fast","Kind"]}]}}]}"""
        )!!
        assertEquals("r1", satisfaction.id)
        assertEquals(4, satisfaction.satisfactionResponse!!.rating)
        assertEquals("Fast", satisfaction.satisfactionResponse!!.answers!!.single().values.single())
        assertEquals("f1", satisfaction.satisfactionForm!!.id)
        assertEquals(listOf("Fast", "Kind"), satisfaction.satisfactionForm!!.questions!!.single().options)
        assertEquals("c1", satisfaction.conversationId)
        // "1970-01-01T00:00:01Z" is one second after the epoch, so lockedAt is 1000 milliseconds.
        assertEquals(1000L, satisfaction.lockedAt)

        val unlocked = moshi.adapter(KusSatisfaction::class.java)
            .fromJson("""{"data":{"type":"satisfaction_response","id":"r2","attributes":{}}}""")!!
        // Without lockedAt the value is null, and without included there is no form.
        assertNull(unlocked.lockedAt)
        assertNull(unlocked.satisfactionForm)
        // A document whose data is null reads as null.
        assertNull(moshi.adapter(KusSatisfaction::class.java).fromJson("""{"data":null}"""))

        val forms = moshi.adapter(KusCsatForm::class.java)
        // A form reads either bare or wrapped in data. Data of the conversation type gives null.
        assertEquals("Rate us", forms.fromJson("""{"ratingPrompt":"Rate us"}""")!!.ratingPrompt)
        assertEquals("f2", forms.fromJson("""{"data":{"type":"satisfaction","id":"f2","attributes":{}}}""")!!.id)
        assertNull(forms.fromJson("""{"data":{"type":"conversation","id":"c1","attributes":{}}}"""))
    }
}
