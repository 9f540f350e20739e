package com.dranebex.core.models.chat

/**
 * A conversation of the customer. status is "open" or "done"; mergedInto names the conversation
 * it was merged into; satisfactionId is set once it ended with a satisfaction survey.
 */
data class KusConversation(
    val id: String,
    val title: String? = null,
    val status: String? = null,
    val preview: String? = null,
    val createdAt: Long? = null,
    val lastMessageAt: Long? = null,
    val messageCount: Int = 0,
    val unreadCount: Int = 0,
    val deleted: Boolean = false,
    val mergedInto: String? = null,
    val custom: Map<String, Any?>? = null,
    val satisfactionId: String? = null,
    val agentTyping: Boolean = false,
) {
    /**
     * Only the status "done" counts as closed; "open", null or any other status does not.
     */
    val isConversationClosed: Boolean get() = status == "done"
    val isConversationDeleted: Boolean get() = deleted
    /**
     * A conversation with no messages yet is a draft; a missing messageCount defaults to 0 and
     * counts as a draft too.
     */
    val isDraftConversation: Boolean get() = messageCount == 0
}

/** What describeCustomer sets on the customer; custom holds the custom attributes. */
data class KusCustomerDescribeAttributes(
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val company: String? = null,
    val custom: Map<String, Any?>? = null,
)

/** The customer's rating and answers to a satisfaction form. */
data class KusSatisfactionNetworkPostBody(val rating: Int?, val answers: List<KusCsatAnswer>? = null)

/**
 * sendTypingStatus sends the constant's name ("TYPING" or "TYPING_ENDED"), so renaming a constant
 * changes what the server receives.
 */
enum class KusTypingStatus { TYPING, TYPING_ENDED }
