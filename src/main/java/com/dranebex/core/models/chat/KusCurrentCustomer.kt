package com.dranebex.core.models.chat

/**
 * The customer of this device as the server describes them. Numbers are read as JSON numbers
 * (Double), the form the chat assistant rules' criterion values come in.
 */
data class KusCurrentCustomer(
    val id: String? = null,
    val name: String? = null,
    val company: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val sentiment: String? = null,
    val createdBy: String? = null,
    val avgSatisfactionScore: Double? = null,
    val avgSatisfactionRating: Double? = null,
    val activityAt: Double? = null,
    val createdAt: Double? = null,
    val lastMessageAt: Double? = null,
    val lastMessageSentAt: Double? = null,
    val lastOutboundMsgSentAt: Double? = null,
    val lastSeenAt: Double? = null,
    val signedUpAt: Double? = null,
    val lastMessageUnrespondedTo: Boolean? = null,
    val conversationCount: KusConversationCount? = null,
    val customAttributes: List<KusCustomAttribute>? = null,
)

/**
 * Conversation counts by status. Like the other numbers they are Doubles (for example 3.0), and
 * each is null when absent.
 */
data class KusConversationCount(val all: Double?, val done: Double?, val open: Double?, val snoozed: Double?)

/**
 * value is Any? because custom attributes can hold text, numbers or booleans as read from JSON.
 */
data class KusCustomAttribute(val name: String, val value: Any?)
