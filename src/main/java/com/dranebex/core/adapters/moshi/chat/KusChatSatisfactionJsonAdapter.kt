/*
 * Decodes a satisfaction response document into a KusSatisfaction that bundles the response, the
 * form it answers, the conversation id and a lock time. The raw payload is peeked first and stored
 * on both the result and the form, and then the envelope is parsed. The response comes from data
 * attributes, and the form is searched for in included. Documents of any other type are logged and
 * give null.
 */
package com.dranebex.core.adapters.moshi.chat

import com.google.gson.internal.bind.util.ISO8601Utils
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusCsatForm
import com.dranebex.core.models.chat.KusCsatResponse
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import java.text.ParsePosition

class KusChatSatisfactionJsonAdapter {

    /**
     * Requires data of type satisfaction_response. jsonObjectAdapter is accepted but never used
     * here; the raw payload stays the value from readJsonValue.
     */
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusSatisfactionResponseAdapter: JsonAdapter<KusCsatResponse>,
        kusSatisfactionFormAdapter: JsonAdapter<KusCsatForm>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>
    ): KusSatisfaction? {
        val anyJson = jsonReader.peekJson().readJsonValue()
        val baseModel = kusObjectBaseModelAdapter.fromJson(jsonReader)
        val data = baseModel?.data
        return if (data != null && data.type == KusModelType.SATISFACTION_RESPONSE) {
            val satisfactionResponse = kusSatisfactionResponseAdapter.fromJsonValue(data.attributes)
            var satisfactionForm: KusCsatForm? = null
            // If included holds several satisfaction entries, each one overwrites the previous
            // form, so the last one wins; with none, the form stays null.
            baseModel?.included?.forEach {
                if (it.type == KusModelType.SATISFACTION) {
                    satisfactionForm = kusSatisfactionFormAdapter.fromJsonValue(it.attributes)
                    satisfactionForm?.id = it.id
                    satisfactionForm?.rawJson = anyJson
                }
            }
            // Null when the conversation relationship or its data is absent.
            val conversationId = data.relationships?.conversation?.data?.id
            // attributes is cast to a map so lockedAt can be read directly. The value is parsed as
            // ISO 8601 from position 0 and turned into epoch milliseconds via Date.time; for
            // example, 1970-01-01T00:00:01Z becomes 1000. A missing or null lockedAt gives null.
            val lockedAt = (data.attributes as Map<String, Any?>)["lockedAt"]?.let {
                ISO8601Utils.parse(it.toString(), ParsePosition(0)).time
            }
            KusSatisfaction(
                data.id,
                anyJson,
                satisfactionResponse = satisfactionResponse,
                satisfactionForm = satisfactionForm,
                conversationId = conversationId,
                lockedAt = lockedAt
            )
        } else {
            KusRemoteLog.logError(
                KusChatSatisfactionJsonAdapter::class.toString(),
                "Expected Document type is: satisfaction_response. Returned Document type is: ${data?.type}"
            )
            KusLog.kusLogError(
                "Error in conversion of Model object. Expected Document type is: satisfaction_response. Returned Document type is: ${data?.type}"
            )
            null
        }
    }
}
