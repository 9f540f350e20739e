/*
 * Picks a chat assistant action by testing rules against the current customer and the device
 * session. getChatAssistantAction walks the rules in order, and checkRule combines each rule's AND
 * and OR criteria. Each criterion goes through checkCriterionWithErrorLogging, which reads either
 * a customer field via getPropertyValue or a session value (locale language or user agent) and
 * passes it to checkCriterion or checkSessionCriterion. Both reach compare, which tries the
 * criterion value first as a single value and then as a list, choosing one of the two compareImpl
 * overloads. Unsupported properties, values or operators raise exceptions that are logged and make
 * that criterion false, so evaluation of the rule goes on.
 */
package com.dranebex.core.utils

import com.dranebex.core.exception.KusUnsupportedCustomerPropertyException
import com.dranebex.core.exception.KusUnsupportedKusCriterionPropertyException
import com.dranebex.core.exception.KusUnsupportedOperatorException
import com.dranebex.core.models.KusAssistantAction
import com.dranebex.core.models.KusAssistantRule
import com.dranebex.core.models.KusCriterion
import com.dranebex.core.models.KusCustomerProperty
import com.dranebex.core.models.KusCustomerPropertyType
import com.dranebex.core.models.KusOperator
import com.dranebex.core.models.KusSessionPropertyType
import com.dranebex.core.models.chat.KusCurrentCustomer
import com.dranebex.core.utils.log.KusLog
import java.util.Locale

/**
 * Holds the device locale and user-agent text, used only by session criteria. Customer data is
 * passed in on each call, so one instance can evaluate rules for different customers.
 */
internal class ChatAssistantRulesEngine(
    private val locale: Locale,
    private val userAgentString: String,
) {
    /**
     * Rules are tried in list order and the first match wins, so earlier rules take priority. The
     * result is the first action of that rule. It is null when no rule matches, when the list is
     * empty, or when the matched rule's actions are null.
     */
    fun getChatAssistantAction(
        customer: KusCurrentCustomer?,
        rules: List<KusAssistantRule>,
    ): KusAssistantAction? =
        rules.firstOrNull { checkRule(it, customer) }
            ?.actions?.first()

    /**
     * A rule matches when every AND criterion passes and at least one OR criterion passes. A null
     * or empty AND list passes, and so does a null or empty OR list. Example: AND [true] with OR
     * [false, true] gives true, while AND [] with OR [false] gives false.
     */
    private fun checkRule(
        rule: KusAssistantRule,
        customer: KusCurrentCustomer?,
    ): Boolean {
        val andCriteria = rule.criteria?.andCriteria.orEmpty()
        val andCriteriaResult =
            andCriteria.all {
                // The return here leaves checkRule itself, not just the lambda, because all is
                // inline.
                if (it.customerProperty == null && it.sessionProperty == null) {
                    // A criterion without any property can't be evaluated, so the whole rule fails
                    return false
                }
                // Errors are logged inside this method and make the criterion count as false,
                // so the remaining criteria can still be checked
                return@all checkCriterionWithErrorLogging(it, customer)
            }
        // The OR list is still evaluated when the AND result is already false, so its criteria are
        // still checked and may log errors.
        val orCriteria = rule.criteria?.orCriteria.orEmpty()
        val orCriteriaResult =
            if (orCriteria.isEmpty()) {
                // If orCriteria is empty, we return true
                true
            } else {
                // any stops at the first passing criterion, so a property-less criterion placed
                // after a match is never reached. For example, [match, property-less] gives true,
                // but [property-less, match] gives false.
                orCriteria.any {
                    if (it.customerProperty == null && it.sessionProperty == null) {
                        // A criterion without any property can't be evaluated, so the whole rule fails
                        return false
                    }
                    // Errors are logged inside this method and make the criterion count as false;
                    // if no criterion matches, the "OR" condition fails
                    return@any checkCriterionWithErrorLogging(it, customer)
                }
            }
        return andCriteriaResult && orCriteriaResult
    }

    /**
     * Takes the customer path when the criterion names a customer property and a customer is
     * present. Otherwise it takes the session path if a session property is set. A customer
     * criterion with a null customer therefore falls through to the session check, or to false
     * when it has no session property.
     */
    private fun checkCriterionWithErrorLogging(
        criterion: KusCriterion,
        customer: KusCurrentCustomer?,
    ): Boolean {
        try {
            return if (criterion.customerProperty != null && customer != null) {
                checkCriterion(
                    criterion = criterion,
                    propertyValue = getPropertyValue(criterion.customerProperty!!, customer),
                )
            } else if (criterion.sessionProperty != null) {
                checkSessionCriterion(criterion)
            } else {
                false
            }
        } catch (e: KusUnsupportedCustomerPropertyException) {
            KusLog.kusLogError(e.message.toString())
        } catch (e: KusUnsupportedKusCriterionPropertyException) {
            KusLog.kusLogError(e.message.toString())
        } catch (e: KusUnsupportedOperatorException) {
            KusLog.kusLogError(e.message.toString())
        } catch (e: Exception) {
            KusLog.kusLogError("[Chat Assistant Rules] Unknown error evaluating criteria")
        }
        return false
    }

    /**
     * IS_SET and NOT_SET are decided before the property type is read, so they return true and
     * false even for an unknown or null session property type.
     */
    private fun checkSessionCriterion(criterion: KusCriterion): Boolean {
        val sessionProperty = criterion.sessionProperty
        if (criterion.operator == KusOperator.IS_SET) {
            // Session properties are always considered set
            return true
        } else if (criterion.operator == KusOperator.NOT_SET) {
            // Session properties are always considered set
            return false
        }
        // An unrecognized or null session property type gives false instead of throwing.
        return when (sessionProperty?.propertyType) {
            // Only the language subtag is compared. A criterion of "en-US" becomes "en" and
            // matches a device locale whose language is "en". The value is cast to String, so a
            // list value here throws, and the caller logs it and treats the criterion as false.
            KusSessionPropertyType.LANGUAGE -> {
                compare(
                    propertyValue = locale.language,
                    criterionValue = Locale.forLanguageTag(criterion.value as String).language,
                    operator = criterion.operator!!,
                )
            }
            // The whole user-agent string is compared, so CONTAINS suits substring checks. For
            // example, a criterion "android" matches any agent containing "Android" once both are
            // lowercased.
            KusSessionPropertyType.USER_AGENT -> {
                compare(
                    propertyValue = userAgentString,
                    criterionValue = criterion.value!!,
                    operator = criterion.operator!!,
                )
            }
            else -> {
                false
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun checkCriterion(
        criterion: KusCriterion,
        propertyValue: Any?,
    ): Boolean {
        // The operator is checked before the property value, so a criterion with no operator is
        // false even when the property is missing.
        val criterionValue = criterion.value
        val operator = criterion.operator ?: return false
        // A missing property satisfies only NOT_SET, so every other operator, IS_SET included,
        // gives false. All three set checks run before the criterion value is looked at, so they
        // need no value.
        if (propertyValue == null) {
            return criterion.operator == KusOperator.NOT_SET
        } else if (criterion.operator == KusOperator.IS_SET) {
            return true
        } else if (criterion.operator == KusOperator.NOT_SET) {
            // Since we already checked that property value is not null, NOT_SET must be false
            return false
        } else if (criterionValue == null) {
            throw KusUnsupportedKusCriterionPropertyException("null")
        }
        // Only these scalar types reach compare. Any other property value type raises an
        // unsupported-property error.
        return when (propertyValue) {
            is String,
            is Int,
            is Double,
            is Boolean,
            is Long,
            -> compare(
                propertyValue = propertyValue as Comparable<Any>,
                criterionValue = criterionValue,
                operator = operator,
            )
            else -> {
                throw KusUnsupportedCustomerPropertyException(propertyValue.toString())
            }
        }
    }

    /**
     * Maps each customer property type to its customer field. The when is an expression with no
     * else, so a new property type constant will not compile until a branch is added here.
     */
    private fun getPropertyValue(
        criterionProperty: KusCustomerProperty,
        customer: KusCurrentCustomer,
    ): Any? =
        when (criterionProperty.propertyType) {
            KusCustomerPropertyType.ID -> customer.id
            KusCustomerPropertyType.NAME -> customer.name
            KusCustomerPropertyType.COMPANY -> customer.company
            KusCustomerPropertyType.EMAIL -> customer.email
            KusCustomerPropertyType.PHONE -> customer.phone
            KusCustomerPropertyType.SENTIMENT -> customer.sentiment
            KusCustomerPropertyType.CREATED_BY -> customer.createdBy
            KusCustomerPropertyType.SATISFACTION_LEVEL_AVG_SCORE -> customer.avgSatisfactionScore
            KusCustomerPropertyType.SATISFACTION_LEVEL_AVG_RATING -> customer.avgSatisfactionRating
            KusCustomerPropertyType.ACTIVITY_AT -> customer.activityAt
            KusCustomerPropertyType.CREATED_AT -> customer.createdAt
            KusCustomerPropertyType.LAST_MESSAGE_AT -> customer.lastMessageAt
            KusCustomerPropertyType.LAST_MESSAGE_SENT_AT -> customer.lastMessageSentAt
            KusCustomerPropertyType.LAST_OUTBOUND_MSG_SENT_AT -> customer.lastOutboundMsgSentAt
            KusCustomerPropertyType.LAST_SEEN_AT -> customer.lastSeenAt
            KusCustomerPropertyType.SIGNED_UP_AT -> customer.signedUpAt
            KusCustomerPropertyType.LAST_MESSAGE_UNRESPONDED_TO -> customer.lastMessageUnrespondedTo
            // Conversation counts are null when the customer has no count object, and
            // checkCriterion treats that as an unset property.
            KusCustomerPropertyType.CONVERSATION_COUNTS_ALL -> customer.conversationCount?.all
            KusCustomerPropertyType.CONVERSATION_COUNTS_DONE -> customer.conversationCount?.done
            KusCustomerPropertyType.CONVERSATION_COUNTS_OPEN -> customer.conversationCount?.open
            KusCustomerPropertyType.CONVERSATION_COUNTS_SNOOZED -> customer.conversationCount?.snoozed
            KusCustomerPropertyType.CUSTOM -> {
                // Custom attributes match by exact, case-sensitive name, and the first one wins
                // when names repeat. No match gives null, so only NOT_SET can pass.
                customer.customAttributes?.firstOrNull {
                    it.name == criterionProperty.name
                }?.value
            }
        }

    /**
     * Tries the criterion value as a single value first. A ClassCastException there sends it to
     * the list overload. Any other Exception from the single-value attempt, and any Exception from
     * the list attempt, is rethrown as KusUnsupportedKusCriterionPropertyException with the
     * criterion value's text. Exceptions therefore leave this method only as that type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Comparable<T>> compare(
        propertyValue: T,
        criterionValue: Any,
        operator: KusOperator,
    ): Boolean {
        try {
            return compareImpl(
                propertyValue = propertyValue,
                criterionValue = criterionValue as T,
                operator = operator,
            )
        } catch (e: ClassCastException) {
            // The criterion value is not a single comparable value, so try it as a list
            try {
                return compareImpl(
                    propertyValue = propertyValue,
                    criterionValue = criterionValue as List<T>,
                    operator = operator,
                )
            } catch (e: Exception) {
                throw KusUnsupportedKusCriterionPropertyException(criterionValue.toString())
            }
        } catch (e: Exception) {
            throw KusUnsupportedKusCriterionPropertyException(criterionValue.toString())
        }
    }

    /**
     * Strings are lowercased for EQUALS, NOT_EQUALS, CONTAINS and NOT_CONTAINS. LT through GTE use
     * the original values, so ordering stays case-sensitive: "Bob" LT "alice" is true because 'B'
     * sorts before 'a'.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Comparable<T>> compareImpl(
        propertyValue: T,
        criterionValue: T,
        operator: KusOperator,
    ): Boolean {
        val propertyValueLowercase =
            if (propertyValue is String) {
                propertyValue.lowercase() as T
            } else {
                propertyValue
            }
        val criterionValueLowercase =
            if (criterionValue is String) {
                criterionValue.lowercase() as T
            } else {
                criterionValue
            }
        return when (operator) {
            KusOperator.EQUALS -> propertyValueLowercase == criterionValueLowercase
            KusOperator.NOT_EQUALS -> propertyValueLowercase != criterionValueLowercase
            // CONTAINS works on toString, so numbers match by their digits: property 12345 with
            // criterion 23 gives true.
            KusOperator.CONTAINS -> {
                try {
                    propertyValueLowercase.toString().contains(criterionValueLowercase.toString())
                } catch (e: Exception) {
                    throw KusUnsupportedOperatorException(
                        operator = operator,
                        propertyValue = propertyValue.toString(),
                        criterionValue = criterionValue.toString(),
                    )
                }
            }
            KusOperator.NOT_CONTAINS -> {
                try {
                    !propertyValueLowercase.toString().contains(criterionValueLowercase.toString())
                } catch (e: Exception) {
                    throw KusUnsupportedOperatorException(
                        operator = operator,
                        propertyValue = propertyValue.toString(),
                        criterionValue = criterionValue.toString(),
                    )
                }
            }
            KusOperator.LT -> {
                propertyValue < criterionValue
            }
            KusOperator.LTE -> {
                propertyValue <= criterionValue
            }
            KusOperator.GT -> {
                propertyValue > criterionValue
            }
            KusOperator.GTE -> {
                propertyValue >= criterionValue
            }
            else -> {
                throw KusUnsupportedOperatorException(
                    operator = operator,
                    propertyValue = propertyValue.toString(),
                    criterionValue = criterionValue.toString(),
                )
            }
        }
    }

    /**
     * Used when the criterion value is a list. A String property and each String element are
     * lowercased before matching, so property "EN" IN ["en", "fr"] is true. Membership uses
     * equals, so the property and the elements must be of the same type to match.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Comparable<T>> compareImpl(
        propertyValue: T,
        criterionValue: List<T>,
        operator: KusOperator,
    ): Boolean {
        val propertyValueLowercase =
            if (propertyValue is String) {
                propertyValue.lowercase() as T
            } else {
                propertyValue
            }
        val criterionValueLowercase =
            criterionValue.map {
                if (it is String) {
                    it.lowercase() as T
                } else {
                    it
                }
            }
        return when (operator) {
            KusOperator.IN -> criterionValueLowercase.contains(propertyValueLowercase)
            KusOperator.NOT_IN -> !criterionValueLowercase.contains(propertyValueLowercase)
            // Needs a String property. Each element is cast to String, so a non-string element
            // throws, and compare turns that into an unsupported-criterion error. Example: "Hello
            // World" with ["WORLD", "x"] gives true after lowercasing. An empty list gives false.
            KusOperator.CONTAINS_ANY_OF -> {
                val firstOperand =
                    if (propertyValueLowercase is String) {
                        propertyValueLowercase
                    } else {
                        throw KusUnsupportedOperatorException(
                            operator = operator,
                            propertyValue = propertyValue.toString(),
                            criterionValue = criterionValue.toString(),
                        )
                    }
                criterionValueLowercase.any {
                    firstOperand.contains(it as String)
                }
            }
            // Negates the CONTAINS_ANY_OF test, so an empty list gives true.
            KusOperator.NOT_CONTAINS_ANY_OF -> {
                val firstOperand =
                    if (propertyValueLowercase is String) {
                        propertyValueLowercase
                    } else {
                        throw KusUnsupportedOperatorException(
                            operator = operator,
                            propertyValue = propertyValue.toString(),
                            criterionValue = criterionValue.toString(),
                        )
                    }
                criterionValueLowercase.any {
                    firstOperand.contains(it as String)
                }.not()
            }
            else -> {
                // Single-value operators such as EQUALS or LT land here when the criterion is a
                // list.
                throw KusUnsupportedOperatorException(
                    operator = operator,
                    propertyValue = propertyValue.toString(),
                    criterionValue = criterionValue.toString(),
                )
            }
        }
    }
}
