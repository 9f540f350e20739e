/*
 * Decodes a satisfaction form from either a wrapped document or a bare form object. The payload is
 * first read with peekJson into a plain value, before the envelope adapter consumes the reader.
 * That value then serves both as the fallback input and as rawJson.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusCsatForm
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

class KusChatSatisfactionFormJsonAdapter {

    /**
     * When data is absent, the whole payload is decoded as a form. When data has type
     * satisfaction, its attributes are decoded and id and rawJson are taken from the envelope. Any
     * other type is logged and gives null.
     */
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusSatisfactionFormAdapter: JsonAdapter<KusCsatForm>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>
    ): KusCsatForm? {
        val anyJson = jsonReader.peekJson().readJsonValue()
        val baseModel = kusObjectBaseModelAdapter.fromJson(jsonReader)
        val data = baseModel?.data
        return if (data == null)
            kusSatisfactionFormAdapter.fromJsonValue(anyJson)
        else {
            if (data.type == KusModelType.SATISFACTION) {
                val satisfactionForm = kusSatisfactionFormAdapter.fromJsonValue(data.attributes)
                satisfactionForm?.id = data.id
                // Receives the value from readJsonValue, not a serialized JSON string as in the
                // chat message adapter.
                satisfactionForm?.rawJson = anyJson
                satisfactionForm
            } else {
                KusRemoteLog.logError(
                    KusChatSatisfactionFormJsonAdapter::class.toString(),
                    "Expected Document type is: satisfaction. Returned Document type is: ${data.type}"
                )
                KusLog.kusLogError(
                    "Error in conversion of Model object. Expected Document type is: satisfaction. Returned Document type is: ${data.type}"
                )
                null
            }
        }
    }
}
