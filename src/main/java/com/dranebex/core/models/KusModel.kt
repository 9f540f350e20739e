package com.dranebex.core.models

import com.squareup.moshi.Json

/**
 * One entry of a server document: its type and id, its attributes (a JSON object, read into the
 * model of its type), its relationships to other entries and its links.
 */
data class KusModel(
    val id: String,
    val type: KusModelType?,
    val attributes: Any? = null,
    val relationships: KusRelationships? = null,
    val links: KusLinks? = null,
)

/** A server document whose data is a list. */
data class KusArrayBaseModel(val data: List<KusModel>?, val included: List<KusModel>? = null)

/** A server document whose data is one entry. */
data class KusObjectBaseModel(val data: KusModel?, val included: List<KusModel>? = null)

data class KusRelationships(
    val sentBy: KusRelationship? = null,
    val attachments: KusRelationshipList? = null,
    val template: KusRelationship? = null,
    val conversation: KusRelationship? = null,
)

data class KusRelationship(val data: KusModelReference?)

/**
 * A to-many relationship, whose list is required rather than nullable.
 */
data class KusRelationshipList(val data: List<KusModelReference>)

/**
 * A reference carries only id and type, no attributes.
 */
data class KusModelReference(val id: String, val type: KusModelType?)

data class KusLinks(val related: String?)

/**
 * Json names are the type strings the server sends. An entry's type decides which model its
 * attributes are read into.
 */
enum class KusModelType {
    @Json(name = "chat_message") CHAT_MESSAGE,
    @Json(name = "message_template") TEMPLATE,
    @Json(name = "kb_article") KB_ARTICLE,
    @Json(name = "attachment") ATTACHMENT,
    @Json(name = "satisfaction") SATISFACTION,
    @Json(name = "satisfaction_response") SATISFACTION_RESPONSE,
    @Json(name = "conversation") CONVERSATION,
    @Json(name = "customer") CUSTOMER,
    @Json(name = "user") USER,
    @Json(name = "chat_settings") CHAT_SETTINGS,
    @Json(name = "schedule") SCHEDULE,
    @Json(name = "kb_category") KB_CATEGORY,
    @Json(name = "kb_settings") KB_SETTINGS,
}
