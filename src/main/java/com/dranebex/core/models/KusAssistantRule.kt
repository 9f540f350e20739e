package com.dranebex.core.models

import com.squareup.moshi.Json

/**
 * A chat assistant rule of the chat settings: when its criteria match the customer and the
 * session, its first action picks the assistant that greets a new conversation.
 */
data class KusAssistantRule(val criteria: KusCriteria?, val actions: List<KusAssistantAction>?)

/**
 * Both lists default to null, so criteria may carry either list, both or neither.
 */
data class KusCriteria(val andCriteria: List<KusCriterion>? = null, val orCriteria: List<KusCriterion>? = null)

/** One condition: a customer or session property, an operator and the value to compare with. */
data class KusCriterion(
    val customerProperty: KusCustomerProperty? = null,
    val sessionProperty: KusSessionProperty? = null,
    val operator: KusOperator? = null,
    val value: Any? = null,
)

/** A customer field, or with CUSTOM the custom attribute of this name. */
data class KusCustomerProperty(val propertyType: KusCustomerPropertyType, val name: String? = null)

/**
 * Unlike KusCustomerProperty, the type may be null and there is no name.
 */
data class KusSessionProperty(val propertyType: KusSessionPropertyType?)

/** What a matching rule does: here, the assistant that greets. */
data class KusAssistantAction(val assistantId: String?)

/**
 * Each Json name is the exact string the server sends. A dotted name such as
 * "conversationCounts.open" is one whole string to Moshi, not a path.
 */
enum class KusCustomerPropertyType {
    @Json(name = "id") ID,
    @Json(name = "name") NAME,
    @Json(name = "company") COMPANY,
    @Json(name = "email") EMAIL,
    @Json(name = "phone") PHONE,
    @Json(name = "sentiment") SENTIMENT,
    @Json(name = "createdBy") CREATED_BY,
    @Json(name = "satisfactionLevel.avgScore") SATISFACTION_LEVEL_AVG_SCORE,
    @Json(name = "satisfactionLevel.avgRating") SATISFACTION_LEVEL_AVG_RATING,
    @Json(name = "activityAt") ACTIVITY_AT,
    @Json(name = "createdAt") CREATED_AT,
    @Json(name = "lastMessageAt") LAST_MESSAGE_AT,
    @Json(name = "lastMessageSentAt") LAST_MESSAGE_SENT_AT,
    @Json(name = "lastOutboundMessageSentAt") LAST_OUTBOUND_MSG_SENT_AT,
    @Json(name = "lastSeenAt") LAST_SEEN_AT,
    @Json(name = "signedUpAt") SIGNED_UP_AT,
    @Json(name = "lastMessageUnrespondedTo") LAST_MESSAGE_UNRESPONDED_TO,
    @Json(name = "conversationCounts.all") CONVERSATION_COUNTS_ALL,
    @Json(name = "conversationCounts.done") CONVERSATION_COUNTS_DONE,
    @Json(name = "conversationCounts.open") CONVERSATION_COUNTS_OPEN,
    @Json(name = "conversationCounts.snoozed") CONVERSATION_COUNTS_SNOOZED,
    @Json(name = "custom") CUSTOM,
}

enum class KusSessionPropertyType {
    @Json(name = "language") LANGUAGE,
    @Json(name = "userAgent") USER_AGENT,
}

/**
 * Renaming a constant is harmless, but a Json name must match the server's code exactly. An
 * operator that can't apply to the values compared is reported with
 * KusUnsupportedOperatorException.
 */
enum class KusOperator {
    @Json(name = "eq") EQUALS,
    @Json(name = "neq") NOT_EQUALS,
    @Json(name = "contains") CONTAINS,
    @Json(name = "not_contains") NOT_CONTAINS,
    @Json(name = "lt") LT,
    @Json(name = "lte") LTE,
    @Json(name = "gt") GT,
    @Json(name = "gte") GTE,
    @Json(name = "in") IN,
    @Json(name = "nin") NOT_IN,
    @Json(name = "contains_any_of") CONTAINS_ANY_OF,
    @Json(name = "not_contains_any_of") NOT_CONTAINS_ANY_OF,
    @Json(name = "is_set") IS_SET,
    @Json(name = "not_set") NOT_SET,
}
