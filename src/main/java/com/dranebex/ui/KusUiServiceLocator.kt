package com.dranebex.ui

import android.content.Context
import com.dranebex.core.DranebexCore
import androidx.lifecycle.LiveData
import com.dranebex.core.listeners.PollerConfigProvider
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.repository.kb.KusKbRepository
import com.dranebex.ui.repository.KusChatMessageRepository
import com.dranebex.ui.repository.KusUiConversationRepository
import com.dranebex.ui.ui.chat.KusChatPoller
import com.dranebex.ui.utils.KusNetworkMonitor

/** Hands the screens what they are built with. */
internal object KusUiServiceLocator {
    /**
     * Keeps the provider the repository was built over, so that a changed provider can be
     * detected.
     */
    private var conversationRepository: Pair<KusChatProvider, KusUiConversationRepository>? = null

    fun chatProvider(): KusChatProvider = DranebexCore.getInstance().kusChatProvider()

    /**
     * The application context is used so the monitor does not hold on to an activity.
     */
    fun networkMonitor(context: Context): KusNetworkMonitor = KusNetworkMonitor(context.applicationContext)

    fun provideNetworkLiveData(context: Context): LiveData<Boolean> = networkMonitor(context).observeNetworkState()

    fun chatPoller() = KusChatPoller()

    fun pollingConfigProvider(): PollerConfigProvider = DranebexCore.getInstance().pollerConfigProvider

    /**
     * Each call builds a new repository, so attachment caches are not shared between callers.
     */
    fun provideChatMessageRepository() = KusChatMessageRepository(chatProvider())

    fun provideKbRepository(): KusKbRepository = DranebexCore.getInstance().kbRepository

    /** The repository over the current chat provider (a new one after another init). */
    fun conversationRepository(): KusUiConversationRepository {
        val provider = chatProvider()
        // Reuse depends on identity: only the same provider instance keeps the cached repository
        // and its LiveData.
        return conversationRepository?.takeIf { it.first === provider }?.second
            ?: KusUiConversationRepository(provider).also { conversationRepository = provider to it }
    }
}
