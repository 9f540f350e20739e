/*
 * Unit tests for ChatAssistantRulesEngine. Given a customer and an ordered list of assistant
 * rules, the engine returns one action or null. The engine is built with Locale.UK and an Android
 * user agent, which feed the session criteria. The fixed customer supplies name, email,
 * conversation counts and custom attributes for the customer criteria. The matches helper wraps
 * criteria into a single rule with one action, so each assertion reads as whether that set of
 * criteria holds for this customer.
 */
package com.dranebex.core.utils

import com.dranebex.core.models.KusAssistantAction
import com.dranebex.core.models.KusAssistantRule
import com.dranebex.core.models.KusCriteria
import com.dranebex.core.models.KusCriterion
import com.dranebex.core.models.KusCustomerProperty
import com.dranebex.core.models.KusCustomerPropertyType
import com.dranebex.core.models.KusOperator
import com.dranebex.core.models.KusSessionProperty
import com.dranebex.core.models.KusSessionPropertyType
import com.dranebex.core.models.chat.KusConversationCount
import com.dranebex.core.models.chat.KusCurrentCustomer
import com.dranebex.core.models.chat.KusCustomAttribute
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatAssistantRulesEngineTest {
    private val engine = ChatAssistantRulesEngine(Locale.UK, "Mozilla/5.0 (Linux; Android 15)")
    /**
     * The open count of 1.0 drives the LT and GTE checks. "tags" holds a list instead of a single
     * value, so an EQUALS on it is expected to fail.
     */
    private val customer = KusCurrentCustomer(
        name = "Ada Lovelace",
        email = "ada@example.com",
        conversationCount = KusConversationCount(all = 3.0, done = 2.0, open = 1.0, snoozed = 0.0),
        customAttributes = listOf(KusCustomAttribute("plan", "Gold"), KusCustomAttribute("tags", listOf("a"))),
    )

    /**
     * name is only used for CUSTOM properties, where it picks the custom attribute by name.
     */
    private fun customer(type: KusCustomerPropertyType, operator: KusOperator, value: Any?, name: String? = null) =
        KusCriterion(customerProperty = KusCustomerProperty(type, name), operator = operator, value = value)

    private fun session(type: KusSessionPropertyType, operator: KusOperator, value: Any?) =
        KusCriterion(sessionProperty = KusSessionProperty(type), operator = operator, value = value)

    /**
     * The first positional argument is the and list. A non-null result means the rule matched.
     */
    private fun matches(and: List<KusCriterion>? = null, or: List<KusCriterion>? = null): Boolean =
        engine.getChatAssistantAction(
            customer,
            listOf(KusAssistantRule(KusCriteria(and, or), listOf(KusAssistantAction("a1"))))
        ) != null

    @Test
    fun theFirstMatchingRulePicksItsFirstAction() {
        val never = KusAssistantRule(
            KusCriteria(andCriteria = listOf(customer(KusCustomerPropertyType.NAME, KusOperator.EQUALS, "Bob"))),
            listOf(KusAssistantAction("bob"))
        )
        val always = KusAssistantRule(null, listOf(KusAssistantAction("first"), KusAssistantAction("second")))
        assertEquals("first", engine.getChatAssistantAction(customer, listOf(never, always))?.assistantId)
        assertNull(engine.getChatAssistantAction(customer, listOf(never)))
        // A rule that matches but has no actions still gives null.
        assertNull(engine.getChatAssistantAction(customer, listOf(KusAssistantRule(null, null))))
    }

    @Test
    fun andNeedsEveryCriterionAndOrNeedsOne() {
        val yes = customer(KusCustomerPropertyType.EMAIL, KusOperator.CONTAINS, "@EXAMPLE")
        val no = customer(KusCustomerPropertyType.NAME, KusOperator.EQUALS, "Bob")
        assertEquals(true, matches(and = listOf(yes, yes)))
        assertEquals(false, matches(and = listOf(yes, no)))
        assertEquals(true, matches(or = listOf(no, yes)))
        assertEquals(false, matches(or = listOf(no, no)))
        // When both lists are present, both must hold, so a failing or list rejects the rule even
        // though the and list passes.
        assertEquals(false, matches(and = listOf(yes), or = listOf(no)))
        // A criterion with neither a customer property nor a session property is false, even for
        // IS_SET.
        assertEquals(false, matches(and = listOf(KusCriterion(operator = KusOperator.IS_SET))))
    }

    @Test
    fun operatorsCompareTheCustomersValues() {
        val type = KusCustomerPropertyType.NAME
        // String comparisons ignore case for EQUALS and IN.
        assertEquals(true, matches(listOf(customer(type, KusOperator.EQUALS, "ada lovelace"))))
        assertEquals(true, matches(listOf(customer(type, KusOperator.NOT_CONTAINS, "bob"))))
        assertEquals(true, matches(listOf(customer(type, KusOperator.IN, listOf("ADA LOVELACE", "x")))))
        assertEquals(false, matches(listOf(customer(type, KusOperator.NOT_IN, listOf("ada lovelace")))))
        assertEquals(true, matches(listOf(customer(type, KusOperator.CONTAINS_ANY_OF, listOf("zed", "love")))))
        // NOT_CONTAINS_ANY_OF with an empty list holds, because no element can be contained.
        assertEquals(true, matches(listOf(customer(type, KusOperator.NOT_CONTAINS_ANY_OF, emptyList<String>()))))
        // GT compares strings: "ada lovelace" sorts after "Ada".
        assertEquals(true, matches(listOf(customer(type, KusOperator.GT, "Ada"))))
        val open = KusCustomerPropertyType.CONVERSATION_COUNTS_OPEN
        // open is 1.0, so LT 2.0 holds and GTE 2.0 fails.
        assertEquals(true, matches(listOf(customer(open, KusOperator.LT, 2.0))))
        assertEquals(false, matches(listOf(customer(open, KusOperator.GTE, 2.0))))
        // The customer has no phone, so NOT_SET holds and IS_SET fails.
        assertEquals(true, matches(listOf(customer(KusCustomerPropertyType.PHONE, KusOperator.NOT_SET, null))))
        assertEquals(false, matches(listOf(customer(KusCustomerPropertyType.PHONE, KusOperator.IS_SET, null))))
        // The value "gold" matches "Gold" regardless of case, but the attribute name must match
        // exactly, so "Plan" finds nothing.
        assertEquals(true, matches(listOf(customer(KusCustomerPropertyType.CUSTOM, KusOperator.EQUALS, "gold", "plan"))))
        assertEquals(false, matches(listOf(customer(KusCustomerPropertyType.CUSTOM, KusOperator.EQUALS, "gold", "Plan"))))
    }

    @Test
    fun sessionPropertiesUseTheLanguageAndUserAgent() {
        // With Locale.UK, LANGUAGE is expected to equal "en-US" but not "fr".
        assertEquals(true, matches(listOf(session(KusSessionPropertyType.LANGUAGE, KusOperator.EQUALS, "en-US"))))
        assertEquals(false, matches(listOf(session(KusSessionPropertyType.LANGUAGE, KusOperator.EQUALS, "fr"))))
        // "android" matches "Android" in the user agent, since CONTAINS ignores case.
        assertEquals(true, matches(listOf(session(KusSessionPropertyType.USER_AGENT, KusOperator.CONTAINS, "android"))))
        assertEquals(true, matches(listOf(session(KusSessionPropertyType.USER_AGENT, KusOperator.IS_SET, null))))
        assertEquals(false, matches(listOf(session(KusSessionPropertyType.USER_AGENT, KusOperator.NOT_SET, null))))
    }

    @Test
    fun unsupportedValuesAndOperatorsMakeACriterionFalse() {
        assertEquals(false, matches(listOf(customer(KusCustomerPropertyType.NAME, KusOperator.EQUALS, null))))
        assertEquals(false, matches(listOf(customer(KusCustomerPropertyType.CUSTOM, KusOperator.EQUALS, "a", "tags"))))
        assertEquals(false, matches(listOf(customer(KusCustomerPropertyType.NAME, KusOperator.IN, "Ada"))))
        val open = KusCustomerPropertyType.CONVERSATION_COUNTS_OPEN
        assertEquals(false, matches(listOf(customer(open, KusOperator.CONTAINS_ANY_OF, listOf("1")))))
        assertEquals(false, matches(listOf(customer(open, KusOperator.LT, "two"))))
    }
}
