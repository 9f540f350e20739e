/*
 * Chooses the Moshi adapter for a message template by looking at its templateType. The JSON is
 * first read into a plain value so it can be inspected, and then one of the two delegate adapters
 * decodes that value.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.chat.KusArticleMessage
import com.dranebex.core.models.chat.KusMessageTemplate
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

/**
 * Reads a template as its kind: a deflection template is a KusArticleMessage.
 */
class KusMessageTemplateJsonAdapter {

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        templateAdapter: JsonAdapter<KusMessageTemplate>,
        articleMessageAdapter: JsonAdapter<KusArticleMessage>,
    ): KusMessageTemplate? {
        val value = jsonReader.readJsonValue()
        // Only the exact string "deflection" selects KusArticleMessage. Any other type, or JSON
        // that is not an object, goes to the plain template adapter.
        return if ((value as? Map<*, *>)?.get("templateType") == "deflection") {
            articleMessageAdapter.fromJsonValue(value)
        } else {
            templateAdapter.fromJsonValue(value)
        }
    }
}
