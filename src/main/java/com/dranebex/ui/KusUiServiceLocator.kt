package com.dranebex.ui

import android.content.Context
import com.dranebex.core.DranebexCore
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.ui.repository.KusUiConversationRepository
import com.dranebex.ui.utils.KusNetworkMonitor

/** Hands the screens what they are built with. */
internal object KusUiServiceLocator {
    private var conversationRepository: Pair<KusChatProvider, KusUiConversationRepository>? = null

    fun chatProvider(): KusChatProvider = DranebexCore.getInstance().kusChatProvider()

    fun networkMonitor(context: Context): KusNetworkMonitor = KusNetworkMonitor(context.applicationContext)

    /** The repository over the current chat provider (a new one after another init). */
    fun conversationRepository(): KusUiConversationRepository {
        val provider = chatProvider()
        return conversationRepository?.takeIf { it.first === provider }?.second
            ?: KusUiConversationRepository(provider).also { conversationRepository = provider to it }
    }
}
