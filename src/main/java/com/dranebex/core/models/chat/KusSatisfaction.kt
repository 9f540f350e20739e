package com.dranebex.core.models.chat

import java.io.Serializable

/**
 * The satisfaction survey of an ended conversation: the customer's response and the form it
 * answers. lockedAt (epoch milliseconds) is when the response can no longer change.
 */
data class KusSatisfaction(
    val id: String,
    val rawJson: Any?,
    val satisfactionResponse: KusCsatResponse?,
    val satisfactionForm: KusCsatForm?,
    val conversationId: String?,
    val lockedAt: Long?,
) : Serializable

/** A satisfaction form: the rating prompt and the follow-up questions. */
data class KusCsatForm(
    var id: String? = null,
    val ratingPrompt: String? = null,
    val questions: List<KusCsatQuestion>? = null,
    var rawJson: Any? = null,
) : Serializable

/** A follow-up question; type is "text", "radio" or "checkbox", the last two with options. */
data class KusCsatQuestion(
    val id: String,
    val type: String,
    val prompt: String?,
    val options: List<String>? = null,
) : Serializable

/** The customer's answers: the rating and the answers to the follow-up questions. */
data class KusCsatResponse(
    val rating: Int? = null,
    val answers: List<KusCsatAnswer>? = null,
) : Serializable

/**
 * values is a list so that a checkbox question can carry several chosen options.
 * submitSatisfactionForm sends each answer as a questionId/values map.
 */
data class KusCsatAnswer(val questionId: String, val values: List<String>) : Serializable
