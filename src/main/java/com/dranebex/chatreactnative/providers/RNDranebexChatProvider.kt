/*
 * Implements the JS chat module. Each method first reads its bridge arguments into core model
 * types on the calling thread. It then launches the matching request function or action on a
 * coroutine scope that runs on the IO dispatcher, handing the promise along. isChatAvailable and
 * overrideBusinessSchedule instead call the core chat provider directly, passing a callback that
 * holds the promise. The scope lasts as long as the module, and invalidate cancels it. The direct
 * calls need DranebexCore.init to have run first, because getInstance throws otherwise.
 */
package com.dranebex.chatreactnative.providers

import com.dranebex.chatreactnative.ArrayUtil
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.chat.KusCsatAnswer
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusTypingStatus
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The chat module: each method runs its request on the module's own scope and settles the promise.
 */
class RNDranebexChatProvider(reactContext: ReactApplicationContext) :
  RNDranebexChatProviderSpec(reactContext) {

  /**
   * SupervisorJob keeps one failing request from cancelling its sibling requests on the scope.
   * Dispatchers.IO moves the work off the thread the bridge calls in on.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  override fun getName() = NAME

  /**
   * The scope is cancelled before the base cleanup runs. Any coroutine still running is cancelled,
   * and a later launch on this scope does not run its body.
   */
  override fun invalidate() {
    scope.cancel()
    super.invalidate()
  }

  /**
   * Gives null both for a missing key and for a JS null, so getString is called only on keys that
   * hold a value.
   */
  private fun ReadableMap.string(key: String) = if (hasKey(key) && !isNull(key)) getString(key) else null

  @ReactMethod
  override fun createConversation(newConversationOptions: ReadableMap, promise: Promise) {
    scope.launch { createConversationRequest(newConversationOptions, promise) }
  }

  @ReactMethod
  override fun describeConversation(conversationId: String, attributes: ReadableMap, promise: Promise) {
    // Null-valued attributes are dropped, so the map passed on has only non-null values. For
    // example, {a: 1, b: null} becomes {a=1.0}, because JS numbers arrive as Double.
    val attrMap = attributes.toHashMap().filterValues { it != null }.mapValues { it.value!! }
    scope.launch { describeConversationRequest(conversationId, attrMap, promise) }
  }

  @ReactMethod
  override fun describeCustomer(attributes: ReadableMap, promise: Promise) {
    // custom is converted only when the key exists; an explicit JS null there makes getMap return
    // null.
    val custom = if (attributes.hasKey("custom")) attributes.getMap("custom")?.toHashMap() else null
    val describeAttributes = KusCustomerDescribeAttributes(
      attributes.string("name"), attributes.string("email"), attributes.string("phone"),
      attributes.string("company"), custom
    )
    scope.launch { describeCustomerRequest(describeAttributes, promise) }
  }

  @ReactMethod
  override fun endConversation(conversationId: String, promise: Promise) {
    scope.launch { endConversationRequest(conversationId, promise) }
  }

  @ReactMethod
  override fun fetchChatMessages(conversationId: String, pageSize: Double, startTimeToken: Double, promise: Promise) {
    scope.launch { fetchChatMessagesRequest(conversationId, pageSize, startTimeToken, promise) }
  }

  @ReactMethod
  override fun fetchConversation(conversationId: String, promise: Promise) {
    scope.launch { fetchConversationRequest(conversationId, promise) }
  }

  @ReactMethod
  override fun fetchConversations(page: Double, pageSize: Double, promise: Promise) {
    scope.launch { FetchConversationsAction(page, pageSize, promise).execute() }
  }

  @ReactMethod
  override fun getChatMessagesBefore(conversationId: String, timestamp: Double, count: Double, promise: Promise) {
    scope.launch { GetChatMessagesBeforeAction(conversationId, timestamp, count, promise).execute() }
  }

  @ReactMethod
  override fun getChatSettings(promise: Promise) {
    scope.launch { GetChatSettingsAction(promise).execute() }
  }

  @ReactMethod
  override fun getConversation(conversationId: String, promise: Promise) {
    scope.launch { GetConversationAction(conversationId, promise).execute() }
  }

  @ReactMethod
  override fun getInitialMessages(promise: Promise) {
    scope.launch { GetInitialMessagesAction(promise).execute() }
  }

  @ReactMethod
  override fun isChatAvailable(promise: Promise) {
    // No coroutine is used here. The core provider is called at once on the calling thread, with a
    // callback that wraps the promise.
    DranebexCore.getInstance().kusChatProvider().isChatAvailable(IsChatAvailableCallback(promise))
  }

  @ReactMethod
  override fun markRead(conversationId: String, messageIds: ReadableArray, promise: Promise) {
    // Every element must be a string; any other element makes the cast throw before anything is
    // launched.
    val ids = ArrayUtil.toArray(messageIds).map { it as String }
    scope.launch { MarkReadAction(conversationId, ids, promise).execute() }
  }

  @ReactMethod
  override fun overrideBusinessSchedule(scheduleId: String, promise: Promise) {
    DranebexCore.getInstance().kusChatProvider()
      .overrideBusinessSchedule(scheduleId, OverrideBusinessScheduleCallback(promise))
  }

  @ReactMethod
  override fun sendChatMessage(message: String?, conversationId: String?, promise: Promise) {
    scope.launch { sendChatMessageRequest(message, null, null, conversationId, promise) }
  }

  @ReactMethod
  override fun sendMessageWithAttachments(
    body: String?,
    messageAction: ReadableMap,
    conversationId: String?,
    isFirstMessage: Boolean,
    promise: Promise
  ) {
    // "value" is required, so a missing or null value fails here, before any request starts.
    // displayText is optional and may be null.
    val action = KusMessageAction(messageAction.getString("value")!!, messageAction.string("displayText"))
    scope.launch { sendMessageWithAttachmentsRequest(body, action, conversationId, isFirstMessage, promise) }
  }

  @ReactMethod
  override fun sendTypingStatus(conversationId: String, status: String, promise: Promise) {
    // status must be exactly "TYPING" or "TYPING_ENDED"; any other string makes valueOf throw
    // IllegalArgumentException.
    val typingStatus = KusTypingStatus.valueOf(status)
    scope.launch { sendTypingStatusRequest(conversationId, typingStatus, promise) }
  }

  @ReactMethod
  override fun submitSatisfactionForm(
    satisfactionId: String?,
    postBody: ReadableMap,
    conversationId: String?,
    promise: Promise
  ) {
    // JS numbers arrive as Double, and toInt truncates toward zero, so 4.7 becomes 4. A missing or
    // null rating becomes null.
    val rating = if (postBody.hasKey("rating") && !postBody.isNull("rating")) postBody.getDouble("rating").toInt() else null
    val answerArray = if (postBody.hasKey("answers")) postBody.getArray("answers") else null
    // With no answers key the range is empty and answers is an empty list. Each entry needs a
    // questionId and a values array of strings. For example, [{questionId: "q1", values: ["a",
    // "b"]}] gives one KusCsatAnswer("q1", ["a", "b"]).
    val answers = (0 until (answerArray?.size() ?: 0)).map { index ->
      val answer = answerArray!!.getMap(index)
      val values = answer.getArray("values")!!
      KusCsatAnswer(answer.getString("questionId")!!, (0 until values.size()).map { values.getString(it) })
    }
    scope.launch {
      submitSatisfactionFormRequest(satisfactionId, KusSatisfactionNetworkPostBody(rating, answers), conversationId, promise)
    }
  }

  companion object {
    /**
     * getName returns this value, the name JS uses to find the module.
     */
    const val NAME = "RNDranebexChatProvider"
  }
}
