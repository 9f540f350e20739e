package com.dranebex.core.network.services

import com.dranebex.core.models.KusObjectBaseModel
import retrofit2.http.GET

/** The server's chat endpoints. */
internal interface KusChatApi {
    @GET("c/v1/chat/settings")
    suspend fun getChatSettings(): KusObjectBaseModel
}
