/*
 * Converts core models into React Native WritableMaps so a promise can resolve them as plain JS
 * objects. Each extension fills a fresh map under fixed keys. Nulls go in as JS null, and numbers
 * go in as doubles. Lists become WritableArrays through ArrayUtil, and a null list becomes an
 * empty array. The category conversion calls itself for each child category.
 */
package com.dranebex.chatreactnative

import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.kb.KusKbCategory
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * A null value is written as JS null, so the key is still present. Every other number, including
 * Long timestamps, is sent as a double.
 */
private fun WritableMap.putNumber(key: String, value: Number?) =
    if (value == null) putNull(key) else putDouble(key, value.toDouble())

/** The conversation as JS sees it. */
fun KusConversation.toWritableDranebexConversation(): WritableMap = Arguments.createMap().apply {
    putString("id", id)
    putString("title", title)
    putString("status", status)
    putString("preview", preview)
    putNumber("createdAt", createdAt)
    putNumber("lastMessageAt", lastMessageAt)
    putInt("messageCount", messageCount)
    putInt("unreadCount", unreadCount)
    // isClosed is true only when status is exactly "done"; isDeleted is the deleted flag.
    putBoolean("isClosed", isConversationClosed)
    putBoolean("isDeleted", isConversationDeleted)
    putString("mergedInto", mergedInto)
    putString("satisfactionId", satisfactionId)
}

/** The message as JS sees it. */
fun KusChatMessage.toWritableDranebexChatMessage(): WritableMap = Arguments.createMap().apply {
    putString("id", id)
    putString("body", body)
    putString("direction", direction)
    putNumber("createdAt", createdAt)
    putString("sentById", sentById)
    // A null attachment list is sent as an empty array, so JS always receives an array here.
    putArray("attachmentIds", ArrayUtil.toWritableArray(attachmentIds.orEmpty().toTypedArray()))
    // The template type is sent as the enum constant's name, such as "QUICK_REPLY", not its JSON
    // name "quick_replies". It is null when the message has no template or the template has no
    // type.
    putString("templateType", template?.templateType?.name)
}

/** The chat settings as JS sees them. */
fun KusChatSetting.toWritableDranebexChatSetting(): WritableMap = Arguments.createMap().apply {
    putString("kbId", kbId)
    putString("widgetType", widgetType.name)
    putBoolean("enabled", enabled)
    // The two flags fall back differently when null. singleSessionChat counts as false, while
    // showBrandingIdentifier counts as true unless it is exactly false.
    putBoolean("singleSessionChat", singleSessionChat == true)
    putBoolean("showBrandingIdentifier", showBrandingIdentifier != false)
}

/** The satisfaction survey as JS sees it. */
fun KusSatisfaction.toWritableDranebexSatisfaction(): WritableMap = Arguments.createMap().apply {
    putString("id", id)
    putString("conversationId", conversationId)
    // rating is JS null until the survey has a response with a rating.
    putNumber("rating", satisfactionResponse?.rating)
    putNumber("lockedAt", lockedAt)
    putString("ratingPrompt", satisfactionForm?.ratingPrompt)
}

/** The knowledge base category, with its child categories and articles, as JS sees it. */
fun KusKbCategory.toWritableDranebexKbCategory(): WritableMap = Arguments.createMap().apply {
    putString("id", id)
    putString("name", name)
    putString("description", description)
    // The conversion recurses through each child category, so the whole category tree arrives
    // nested.
    putArray("categories", ArrayUtil.toWritableArray(categories.orEmpty().map { it.toWritableDranebexKbCategory() }.toTypedArray()))
    // Articles are cut down to their id and title only.
    putArray("articles", ArrayUtil.toWritableArray(articles.orEmpty().map { article ->
        Arguments.createMap().apply {
            putString("id", article.id)
            putString("title", article.title)
        }
    }.toTypedArray()))
}
