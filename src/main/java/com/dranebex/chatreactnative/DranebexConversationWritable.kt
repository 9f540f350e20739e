package com.dranebex.chatreactnative

import com.dranebex.core.models.chat.KusConversation
import com.facebook.react.bridge.WritableMap

/** The function form of the extension; the two compile to one JVM signature, so each has its file. */
fun toWritableDranebexConversation(conversation: KusConversation): WritableMap =
    conversation.toWritableDranebexConversation()
