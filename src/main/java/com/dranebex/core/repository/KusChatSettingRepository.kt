package com.dranebex.core.repository

import com.dranebex.core.exception.KusMissingPropertyException
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult
import com.dranebex.core.network.fromDocument
import com.dranebex.core.network.kusCall
import com.dranebex.core.network.services.KusChatApi
import com.squareup.moshi.Moshi

/**
 * The chat settings, fetched from the server once and then kept; a failed fetch is tried again on
 * the next call. Without an API key there are none.
 */
class KusChatSettingRepository internal constructor(
    private val apiKey: String,
    private val chatApi: KusChatApi,
    private val moshi: Moshi,
) {
    /** The settings once fetched. */
    @Volatile
    var chatSettings: KusChatSetting? = null
        private set

    suspend fun getChatSettings(): KusResult<KusChatSetting> {
        // A blank key fails at once, before the kept settings are checked and without a network
        // call.
        if (apiKey.isBlank()) return KusResult.Error(KusMissingPropertyException("apiKey"))
        // Once settings are kept, this instance never fetches them again.
        chatSettings?.let { return KusResult.Success(it) }
        return kusCall {
            // If the document parses to null, this throws, so the settings stay unset.
            moshi.fromDocument(chatApi.getChatSettings().data, KusChatSetting::class.java)!!
        }.also { if (it is KusResult.Success) chatSettings = it.data }
    }
}
