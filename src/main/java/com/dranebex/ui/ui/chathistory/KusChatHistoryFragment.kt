/*
 * Shows the customer's conversation list and routes into the chat screen. onCreateView builds the
 * view model through a factory that passes in the chat provider, the conversation repository and
 * the network monitor. onViewCreated then ties each of the view model's LiveData streams to one
 * part of the layout. Every way into a conversation ends in openConversation: a row tap, either
 * new-conversation button, a view model event, or the chat-only auto-open. onResume also checks
 * the activity's intent for a conversation id and passes it to the view model, which may answer
 * through openConversationWithId.
 */
package com.dranebex.ui.ui.chathistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.core.models.KusPreferredView
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.adapters.KusItemView
import com.dranebex.ui.databinding.KusFragmentChatHistoryBinding
import com.dranebex.ui.databinding.KusItemConversationBinding
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.model.KusUIConversation
import com.dranebex.ui.utils.extensions.asMessageTimestampText
import com.dranebex.ui.utils.extensions.hide
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

/**
 * The chat history: the customer's conversations, a new conversation button, the greeting and
 * waiting texts. In chat-only mode it opens the latest open conversation (or a new one) at once.
 */
internal class KusChatHistoryFragment : Fragment() {
    private var _binding: KusFragmentChatHistoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: KusChatHistoryViewModel
    /**
     * Kept on the fragment, not the view, so the chat-only auto-open happens once per fragment
     * instance even when the view is rebuilt.
     */
    private var chatOnlyOpened = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val networkMonitor = KusUiServiceLocator.networkMonitor(requireContext())
        // The provider keeps an existing view model for this fragment, so the factory runs only
        // the first time and later views reuse that view model.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = KusChatHistoryViewModel(
                KusUiServiceLocator.chatProvider(), KusUiServiceLocator.conversationRepository(),
                networkMonitor = networkMonitor
            ) as T
        })[KusChatHistoryViewModel::class.java]
        _binding = KusFragmentChatHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = KusAdapter.createInstance(KusConversationItemView { openConversation(it.id) })
        binding.rvConversations.adapter = adapter
        // A manual refresh and the retry button pass true; the reconnect event below passes false.
        binding.swipeRefresh.setOnRefreshListener { viewModel.fetchConversations(true) }
        binding.networkError.retry.setOnClickListener { viewModel.fetchConversations(true) }
        binding.btnNewConversation.setOnClickListener { openConversation(null) }
        binding.btnNewConversationEmpty.setOnClickListener { openConversation(null) }

        viewModel.swipeRefreshValue.observe(viewLifecycleOwner) { binding.swipeRefresh.isRefreshing = it }
        viewModel.historyUiData.observe(viewLifecycleOwner) { data ->
            adapter.submitList(data.items.orEmpty())
            // Waits for a loaded list (items not null) before opening anything, so no new
            // conversation is started while the list is still loading.
            if (isChatOnly() && data.items != null && !chatOnlyOpened) {
                chatOnlyOpened = true
                // Picks the first conversation that is not closed, in list order. For [closed A,
                // open B, open C] it opens B. If all are closed, the id is null and a new
                // conversation starts. In both cases the history screen is popped.
                openConversation(data.items.firstOrNull { !it.isClosed }?.id, popHistory = true)
            }
        }
        viewModel.greetingText.observe(viewLifecycleOwner) { binding.tvGreeting.showText(it) }
        viewModel.waitingText.observe(viewLifecycleOwner) { binding.tvWaiting.showText(it) }
        viewModel.networkConnected.observe(viewLifecycleOwner) {
            if (it) binding.offlineBanner.root.remove() else binding.offlineBanner.root.show()
        }
        viewModel.networkError.observe(viewLifecycleOwner) {
            if (it) binding.networkError.root.show() else binding.networkError.root.remove()
        }
        viewModel.tryReconnect.observe(viewLifecycleOwner, KusEventObserver { if (it) viewModel.fetchConversations(false) })
        // The pair says whether the empty view shows and gives its text; the text is set either
        // way.
        viewModel.emptyChatHistory.observe(viewLifecycleOwner) { (showEmpty, text) ->
            binding.emptyText.text = text
            if (showEmpty) binding.emptyView.show() else binding.emptyView.remove()
        }
        viewModel.hideNewConversationButton.observe(viewLifecycleOwner) {
            if (it) binding.btnNewConversation.remove() else binding.btnNewConversation.show()
        }
        viewModel.hideNewConversationButtonInEmptyView.observe(viewLifecycleOwner) {
            if (it) binding.btnNewConversationEmpty.remove() else binding.btnNewConversationEmpty.show()
        }
        viewModel.dranebexBranding.observe(viewLifecycleOwner) {
            if (it) binding.dranebexWatermark.show() else binding.dranebexWatermark.remove()
        }
        viewModel.openConversationWithId.observe(viewLifecycleOwner, KusEventObserver { openConversation(it) })
    }

    /** Read on each resume, as a new Intent (e.g. a notification's) comes before one. */
    override fun onResume() {
        super.onResume()
        val intent = requireActivity().intent
        intent.getStringExtra("openConversationWithId")?.let {
            // Without a notificationId extra, the hashCode of the conversation id is passed.
            viewModel.openChat(intent.getIntExtra("notificationId", it.hashCode()), it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Sets the text and takes the view out when the value is null or blank.
     */
    private fun android.widget.TextView.showText(value: String?) {
        text = value
        if (value.isNullOrBlank()) remove() else show()
    }

    private fun isChatOnly(): Boolean {
        // A widget_type extra decides, unless it is DEFAULT; then the loaded chat settings decide.
        // Extra CHAT_ONLY gives true. Extra DEFAULT with settings CHAT_ONLY gives true. No extra
        // and settings not yet loaded gives false.
        val fromExtras = requireActivity().intent.getStringExtra("widget_type")?.takeIf { it != KusPreferredView.DEFAULT.name }
        return (fromExtras ?: viewModel.chatSettings.value?.dataOrNull?.widgetType?.name) == KusPreferredView.CHAT_ONLY.name
    }

    private fun openConversation(conversationId: String?, popHistory: Boolean = false) {
        // A null id opens the chat screen with no conversation, so a new one starts. Nav options
        // exist only when popHistory is true; they pop up to and including kus_conversation_dest.
        // Otherwise takeIf gives null and the default options apply.
        findNavController().navigate(
            R.id.action_conversation_to_chat,
            bundleOf("conversationId" to conversationId),
            NavOptions.Builder().setPopUpTo(R.id.kus_conversation_dest, popHistory).build().takeIf { popHistory }
        )
    }
}

/** A conversation row: title, preview, time and an unread mark. */
internal class KusConversationItemView(private val onClick: (KusUIConversation) -> Unit) :
    KusItemView<KusUIConversation, KusConversationItemView.Holder>(KusUIConversation::class.java) {

    class Holder(val binding: KusItemConversationBinding) : RecyclerView.ViewHolder(binding.root)

    override fun createViewHolder(parent: ViewGroup) =
        Holder(KusItemConversationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun bindViewHolder(model: KusUIConversation, viewHolder: Holder) = with(viewHolder.binding) {
        title.text = model.title
        preview.text = model.preview
        /**
         * The time is left empty when the conversation has no last message time.
         */
        time.text = model.lastMessageAt?.asMessageTimestampText(root.context)
        if (model.hasUnreadMessages) unreadMark.show() else unreadMark.hide()
        /**
         * The click passes the bound model, and the fragment opens the conversation by its id.
         */
        root.setOnClickListener { onClick(model) }
    }

    override fun getFeedItemType() = R.layout.kus_item_conversation

    /**
     * Rows are matched by conversation id and rebound when any field of the model differs.
     */
    override fun areItemsTheSame(oldItem: KusUIConversation, newItem: KusUIConversation) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: KusUIConversation, newItem: KusUIConversation) = oldItem == newItem
}
