/*
 * Declares the chat endpoints as Retrofit suspend functions with paths relative to the base URL
 * set in KusNetworkModule. Most replies come back as generic documents (KusObjectBaseModel or
 * KusArrayBaseModel), which the provider turns into models with fromDocument. Messages,
 * attachments and satisfaction replies are read straight into their models by the registered Moshi
 * adapters. Request bodies are plain maps that Moshi serializes. Each call throws on an HTTP error
 * status, and callers wrap it in kusCall so that the failure becomes KusResult.Error.
 */
package com.dranebex.core.network.services

import com.dranebex.core.models.KusArrayBaseModel
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusSatisfaction
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

private typealias JsonBody = Map<String, @JvmSuppressWildcards Any?>

/** The server's chat endpoints. */
internal interface KusChatApi {
    @GET("c/v1/chat/settings")
    suspend fun getChatSettings(): KusObjectBaseModel

    @GET("c/v1/schedules/{id}")
    suspend fun getSchedule(@Path("id") id: String): KusObjectBaseModel

    @GET("c/v1/customers/current")
    suspend fun getCurrentCustomer(): KusObjectBaseModel

    @PATCH("c/v1/customers/current")
    suspend fun describeCustomer(@Body body: JsonBody): KusObjectBaseModel

    @POST("c/v1/conversations")
    suspend fun createConversation(@Body body: JsonBody): KusObjectBaseModel

    // page and pageSize are sent as query parameters unchanged.
    @GET("c/v1/conversations")
    suspend fun getConversations(@Query("page") page: Int, @Query("pageSize") pageSize: Int): KusArrayBaseModel

    @GET("c/v1/conversations/{id}")
    suspend fun getConversation(@Path("id") id: String): KusObjectBaseModel

    @PATCH("c/v1/conversations/{id}")
    suspend fun describeConversation(@Path("id") id: String, @Body body: JsonBody): KusObjectBaseModel

    @POST("c/v1/conversations/{id}/end")
    suspend fun endConversation(@Path("id") id: String): KusObjectBaseModel

    // after and before are time bounds in epoch milliseconds; Retrofit leaves a null query
    // parameter out of the URL, so the provider sends only one bound per call.
    @GET("c/v1/conversations/{id}/messages")
    suspend fun getMessages(
        @Path("id") id: String,
        @Query("after") after: Long?,
        @Query("before") before: Long?,
        @Query("limit") limit: Int,
    ): List<KusChatMessage>

    // The reply is read straight into a KusChatMessage rather than a generic document.
    @POST("c/v1/conversations/{id}/messages")
    suspend fun sendMessage(@Path("id") id: String, @Body body: JsonBody): KusChatMessage

    @POST("c/v1/conversations/{id}/read")
    suspend fun markRead(@Path("id") id: String, @Body body: JsonBody): KusObjectBaseModel

    @POST("c/v1/conversations/{id}/typing")
    suspend fun sendTypingStatus(@Path("id") id: String, @Body body: JsonBody): KusObjectBaseModel

    @GET("c/v1/chat/unread")
    suspend fun getUnreadCount(): KusObjectBaseModel

    @POST("c/v1/attachments")
    suspend fun uploadAttachment(@Body body: JsonBody): KusObjectBaseModel

    @GET("c/v1/attachments/{id}")
    suspend fun getAttachment(@Path("id") id: String): KusChatAttachment

    @GET("c/v1/conversations/{id}/satisfaction")
    suspend fun getSatisfaction(@Path("id") id: String): KusSatisfaction

    // The path takes the satisfaction id, not a conversation id as getSatisfaction does.
    @PUT("c/v1/satisfaction-responses/{id}")
    suspend fun submitSatisfaction(@Path("id") id: String, @Body body: JsonBody): KusSatisfaction
}
