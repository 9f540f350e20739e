/*
 * Turns documents with a data section, an included list and relationships into chat message and
 * attachment objects through Moshi @FromJson hooks. Each entry point first copies the whole
 * payload with peekJson, so the raw JSON can be kept on the result, and then parses the envelope
 * with a base model adapter. For a message, the plain KusChatMessage adapter decodes the
 * attributes, and the envelope then supplies id, sender, attachment ids and raw JSON. A referenced
 * template is looked up in included and, for article templates, filled with the included knowledge
 * base articles. Unexpected types are logged both locally and remotely and give null.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusArrayBaseModel
import com.dranebex.core.models.KusModel
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusArticleMessage
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusMessageTemplate
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

class KusChatMessageJsonAdapter {

    /**
     * Parses a document whose data is an array. Each chat_message entry is converted against the
     * document's included list, and entries of other types are dropped. An entry whose conversion
     * throws is logged and dropped, so the rest of the list survives. A missing data section gives
     * null, while an empty data array gives an empty list.
     */
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusChatMessageAdapter: JsonAdapter<KusChatMessage>,
        kusArrayBaseModelAdapter: JsonAdapter<KusArrayBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>,
        kusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate>,
        kusArticleAdapter: JsonAdapter<KusKbArticle>
    ): List<KusChatMessage>? {
        // Capture the raw payload before the reader is consumed
        val anyJson = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())
        // peekJson reads from a forked reader, so the real reader is still at the start of the
        // document here; the envelope adapter therefore sees the full payload that was just
        // copied.
        val baseModel = kusArrayBaseModelAdapter.fromJson(jsonReader)
        val data = baseModel?.data
        val chatMessageList = if (data != null) {
            data.mapNotNull {
                if (it.type == KusModelType.CHAT_MESSAGE) {
                    try {
                        // included belongs to the whole document, so every message in the list
                        // resolves its template from the same shared pool.
                        val included = baseModel?.included
                        convertToChatMessage(
                            it,
                            included,
                            kusChatMessageAdapter,
                            kusMessageTemplateAdapter,
                            kusArticleAdapter,
                            anyJson
                        )
                    } catch (ex: Exception) {
                        KusRemoteLog.logError(
                            KusChatMessageJsonAdapter::class.toString(),
                            "Error in conversion of List of KusChatMessage",
                            ex
                        )
                        KusLog.kusLogError("Error in conversion of chat message object", ex)
                        null
                    }

                } else
                    null
            }
        } else {
            KusRemoteLog.logError(
                KusChatMessageJsonAdapter::class.toString(),
                "Error in conversion of List of KusChatMessage"
            )
            KusLog.kusLogError("Error in conversion of List of KusChatMessage")
            null
        }
        return chatMessageList
    }

    /**
     * Parses a single-object document. With no envelope or no data, the captured payload is
     * decoded as a bare chat message, so flat message JSON is accepted too. A
     * satisfaction_response document gets only a debug log, any other type gets an error log, and
     * both return null.
     */
    @FromJson
    fun fromJsonObject(
        jsonReader: JsonReader,
        kusChatMessageAdapter: JsonAdapter<KusChatMessage>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>,
        kusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate>,
        kusArticleAdapter: JsonAdapter<KusKbArticle>
    ): KusChatMessage? {
        val anyJson = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())
        val baseModel = kusObjectBaseModelAdapter.fromJson(jsonReader)
        return if (baseModel == null || baseModel.data == null)
            // Decodes from the captured string, because the envelope adapter has already consumed
            // jsonReader.
            kusChatMessageAdapter.fromJson(anyJson)
        else {
            val data = baseModel.data
            if (data.type == KusModelType.CHAT_MESSAGE) {
                val included = baseModel.included
                convertToChatMessage(
                    data,
                    included,
                    kusChatMessageAdapter,
                    kusMessageTemplateAdapter,
                    kusArticleAdapter,
                    anyJson
                )
            } else if (data.type == KusModelType.SATISFACTION_RESPONSE) {
                KusLog.kusLogDebug("Skipping conversion of satisfaction response json in ChatMessageJsonAdapter")
                null
            } else {
                KusRemoteLog.logError(
                    KusChatMessageJsonAdapter::class.toString(),
                    "Expected Document type is: chat_message. Returned Document type is: ${data.type}"
                )
                KusLog.kusLogError(
                    "Error in conversion of KusChatMessage object. Expected Document type is: chat_message. Returned Document type is: ${data.type}"
                )
                null
            }
        }
    }

    /**
     * Builds the message from the entry's attributes and then sets the fields that live outside
     * attributes in the envelope. If the attributes decode to null, every later assignment is
     * skipped and null is returned. rawJson is the whole document, so in the list case each
     * message carries the same full payload.
     */
    private fun convertToChatMessage(
        kusModel: KusModel,
        included: List<KusModel>?,
        kusChatMessageAdapter: JsonAdapter<KusChatMessage>,
        kusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate>,
        kusArticleAdapter: JsonAdapter<KusKbArticle>,
        json: String
    ): KusChatMessage? {
        val jsonChatMessage = kusChatMessageAdapter.fromJsonValue(kusModel.attributes)
        jsonChatMessage?.id = kusModel.id
        jsonChatMessage?.rawJson = json
        jsonChatMessage?.sentById = kusModel.relationships?.sentBy?.data?.id
        // attachmentIds is set only when an attachments relationship exists; otherwise it keeps
        // whatever the attributes adapter produced.
        kusModel.relationships?.attachments?.let { attachments ->
            jsonChatMessage?.attachmentIds = attachments.data.map { it.id }
        }
        val templateId = kusModel.relationships?.template?.data?.id
        // The template must match on both type and id. With duplicates, firstOrNull takes the
        // first one, and with no match the template field is left untouched.
        if (templateId != null && included != null) {
            val templateModel =
                included.firstOrNull { it.type == KusModelType.TEMPLATE && it.id == templateId }
            if (templateModel != null) {
                jsonChatMessage?.template = convertToTemplate(
                    templateModel,
                    kusMessageTemplateAdapter,
                    kusArticleAdapter,
                    included
                )
            }
        }
        return jsonChatMessage
    }

    /**
     * Decodes the template attributes and sets its id. For an article message, articles become
     * every kb_article entry in included, not only those the template references, so each article
     * template in one document gets the same full list. Articles whose attributes decode to null
     * are skipped.
     */
    private fun convertToTemplate(
        kusModel: KusModel,
        kusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate>,
        kusArticleAdapter: JsonAdapter<KusKbArticle>,
        included: List<KusModel>
    ): KusMessageTemplate? {
        val jsonTemplate = kusMessageTemplateAdapter.fromJsonValue(kusModel.attributes)
        jsonTemplate?.id = kusModel.id
        if (jsonTemplate is KusArticleMessage) {
            jsonTemplate.articles = included.filter { it.type == KusModelType.KB_ARTICLE }
                .mapNotNull {
                    val article = kusArticleAdapter.fromJsonValue(it.attributes)
                    article?.id = it.id
                    article
                }
        }
        return jsonTemplate
    }

    /**
     * Parses a single attachment document: attributes, id and the raw JSON string come from the
     * envelope and the captured payload. A missing data section or any type other than attachment
     * is logged with the type found, which prints as null when data is absent, and returns null.
     */
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusChatAttachmentAdapter: JsonAdapter<KusChatAttachment>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>
    ): KusChatAttachment? {
        val anyJson = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())
        val baseModel = kusObjectBaseModelAdapter.fromJson(jsonReader)
        val data = baseModel?.data
        return if (data != null && data.type == KusModelType.ATTACHMENT) {
            val jsonAttachment = kusChatAttachmentAdapter.fromJsonValue(data.attributes)
            jsonAttachment?.id = data.id
            jsonAttachment?.rawJson = anyJson
            // Falls back to an empty string, so link is never null after this step even when the
            // entry has no related link.
            jsonAttachment?.link = data.links?.related ?: ""
            jsonAttachment
        } else {
            KusRemoteLog.logError(
                KusChatMessageJsonAdapter::class.toString(),
                "Expected Document type is: attachment. Returned Document type is: ${data?.type}"
            )
            KusLog.kusLogError(
                "Error in conversion of KusChatAttachment object. Expected Document type is: attachment. Returned Document type is: ${data?.type}"
            )
            null
        }
    }

}
