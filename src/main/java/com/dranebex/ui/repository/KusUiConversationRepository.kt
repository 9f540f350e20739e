package com.dranebex.ui.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.ui.utils.extensions.addOrReplace

/**
 * The customer's conversations as the screens show them: fetched through the chat provider, and
 * kept current as a screen changes one.
 */
internal class KusUiConversationRepository(private val chatProvider: KusChatProvider) {
    private val conversations = MutableLiveData<KusResult<List<KusConversation>>>()

    fun observeConversations(): LiveData<KusResult<List<KusConversation>>> = conversations

    /** Loading shows while refreshing, or while there is nothing to show yet. */
    suspend fun fetchConversations(isRefreshing: Boolean) {
        // A background fetch keeps the loaded list on screen. A result without data, such as an
        // error, counts as nothing to show.
        if (isRefreshing || conversations.value?.dataOrNull == null) conversations.postValue(KusResult.Loading)
        // Always fetches page 1 of PAGE_SIZE (50) conversations. postValue lets this run off the
        // main thread.
        conversations.postValue(chatProvider.fetchConversations(1, PAGE_SIZE))
    }

    /** A conversation that a screen created or changed. */
    fun onConversationChanged(conversation: KusConversation) = conversations.addOrReplace(conversation)

    companion object {
        const val PAGE_SIZE = 50
    }
}
