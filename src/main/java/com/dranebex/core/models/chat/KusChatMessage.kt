package com.dranebex.core.models.chat

import com.dranebex.core.models.kb.KusKbArticle
import com.squareup.moshi.Json
import java.io.Serializable

/**
 * A message of a conversation; id, raw JSON, sender, attachment ids and template come from the
 * document around its attributes. direction is "in" for the customer's messages and "out" for
 * the others', "event" for what happened in the conversation.
 */
data class KusChatMessage(
    var id: String? = null,
    val body: String? = null,
    val direction: String? = null,
    val createdAt: Long? = null,
    val conversationId: String? = null,
    var rawJson: String? = null,
    var sentById: String? = null,
    var attachmentIds: List<String>? = null,
    var template: KusMessageTemplate? = null,
)

/**
 * A template that a message carries: quick replies, a multi-level list, list actions or a
 * knowledge base deflection, by its templateType.
 */
open class KusMessageTemplate(
    var id: String? = null,
    val templateType: KusMessageTemplateType? = null,
    val body: String? = null,
    val actions: List<KusMessageAction>? = null,
    val mll: KusMLLChild? = null,
    val listActions: List<KusKObjectAction>? = null,
    val inputLocked: Boolean = false,
)

/** The deflection kind of template, with the knowledge base articles it suggests. */
class KusArticleMessage(
    templateType: KusMessageTemplateType? = null,
    body: String? = null,
    actions: List<KusMessageAction>? = null,
    inputLocked: Boolean = false,
) : KusMessageTemplate(templateType = templateType, body = body, actions = actions, inputLocked = inputLocked) {
    /**
     * Not a constructor parameter, so it stays null until it is set after the template is built.
     */
    var articles: List<KusKbArticle>? = null
}

enum class KusMessageTemplateType {
    @Json(name = "quick_replies") QUICK_REPLY,
    @Json(name = "deflection") DEFLECTION,
    @Json(name = "mll") MLL,
    @Json(name = "list") LIST,
    @Json(name = "answer_button_feedback") ANSWER_BUTTON_FEEDBACK,
}

/** A choice that a message sends: the value for the server and the text shown. */
data class KusMessageAction(val value: String, val displayText: String? = null) : Serializable

/** An option of a multi-level list, with its own options below it. */
data class KusMLLChild(
    val id: String,
    val displayName: String?,
    val children: List<KusMLLChild>? = null,
) : Serializable

/** The leaf of a multi-level list that the customer chose. */
data class KusMllSelection(val id: String, val displayName: String?) : Serializable

/** An action of a list template. */
data class KusKObjectAction(val id: String, val displayText: String?, val value: String? = null) : Serializable

/** A file sent with a message; link is where it can be fetched. */
data class KusChatAttachment(
    var id: String? = null,
    val name: String? = null,
    val contentType: String? = null,
    var link: String? = null,
    var rawJson: String? = null,
)
