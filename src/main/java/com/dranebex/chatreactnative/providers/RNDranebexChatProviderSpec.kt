/*
 * Fixes the set of chat methods that the module exposes to JS, as abstract members of a
 * ReactContextBaseJavaModule. RNDranebexChatProvider overrides each one and marks it @ReactMethod.
 * Each method takes a Promise as its last parameter, which is how its result reaches JS. Numeric
 * arguments are typed Double because the bridge delivers JS numbers as doubles.
 */
package com.dranebex.chatreactnative.providers

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

/**
 * Declares the methods the chat module exposes to JS.
 */
abstract class RNDranebexChatProviderSpec(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {

  abstract fun createConversation(newConversationOptions: ReadableMap, promise: Promise)

  abstract fun describeConversation(conversationId: String, attributes: ReadableMap, promise: Promise)

  abstract fun describeCustomer(attributes: ReadableMap, promise: Promise)

  abstract fun endConversation(conversationId: String, promise: Promise)

  /**
   * pageSize and startTimeToken arrive as Doubles; the implementation passes them on without
   * converting them.
   */
  abstract fun fetchChatMessages(conversationId: String, pageSize: Double, startTimeToken: Double, promise: Promise)

  abstract fun fetchConversation(conversationId: String, promise: Promise)

  abstract fun fetchConversations(page: Double, pageSize: Double, promise: Promise)

  /**
   * timestamp and count are Doubles for the same reason, and are handed on unchanged.
   */
  abstract fun getChatMessagesBefore(conversationId: String, timestamp: Double, count: Double, promise: Promise)

  abstract fun getChatSettings(promise: Promise)

  abstract fun getConversation(conversationId: String, promise: Promise)

  abstract fun getInitialMessages(promise: Promise)

  abstract fun isChatAvailable(promise: Promise)

  /**
   * The implementation casts every element of messageIds to String.
   */
  abstract fun markRead(conversationId: String, messageIds: ReadableArray, promise: Promise)

  abstract fun overrideBusinessSchedule(scheduleId: String, promise: Promise)

  /**
   * Both arguments are nullable, and the implementation passes them on as given.
   */
  abstract fun sendChatMessage(message: String?, conversationId: String?, promise: Promise)

  abstract fun sendMessageWithAttachments(
    body: String?,
    messageAction: ReadableMap,
    conversationId: String?,
    isFirstMessage: Boolean,
    promise: Promise
  )

  /**
   * status must be the name of a KusTypingStatus constant, because the implementation converts it
   * with valueOf.
   */
  abstract fun sendTypingStatus(conversationId: String, status: String, promise: Promise)

  abstract fun submitSatisfactionForm(
    satisfactionId: String?,
    postBody: ReadableMap,
    conversationId: String?,
    promise: Promise
  )
}
