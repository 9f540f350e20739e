/*
 * Runs the chat screen for one conversation: it builds a KusChatViewModel from the navigation
 * arguments and service-locator dependencies, then renders what the view model publishes. The
 * chatUiData observer flattens each update into an ordered list of items for a KusAdapter, and
 * other observers toggle the input, banners, app bar parts and scroll button. Item views report
 * clicks through the listener objects held here, which either call the view model or navigate to
 * other destinations. The poller is registered in onResume and unregistered in onPause, so updates
 * arrive only while the screen is resumed. Multi-level list choices made in a bottom sheet come
 * back through the back stack entry's saved state.
 */
package com.dranebex.ui.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusKObjectAction
import com.dranebex.core.models.chat.KusMLLChild
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusMllSelection
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusFragmentChatBinding
import com.dranebex.ui.model.ChatMessageItemListener
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.model.KusQuickReply
import com.dranebex.ui.model.KusUIChatDeletedEvent
import com.dranebex.ui.model.KusUIChatEndedEvent
import com.dranebex.ui.model.KusUIChatMergedEvent
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.model.KusUIChatMessageError
import com.dranebex.ui.model.KusUIChatSatisfaction
import com.dranebex.ui.model.QuickReplyClickListener
import com.dranebex.ui.model.SatisfactionRatingItemListener
import com.dranebex.ui.model.isAgentTyping
import com.dranebex.ui.ui.chat.itemview.KbArticleClickListener
import com.dranebex.ui.ui.chat.itemview.KusChatDeletedItemView
import com.dranebex.ui.ui.chat.itemview.KusChatEndedItemView
import com.dranebex.ui.ui.chat.itemview.KusChatEventItemView
import com.dranebex.ui.ui.chat.itemview.KusChatMergedItemView
import com.dranebex.ui.ui.chat.itemview.KusChatSatisfactionItemView
import com.dranebex.ui.ui.chat.itemview.KusKbArticleChatMessageItemView
import com.dranebex.ui.ui.chat.itemview.KusOpenMergedConversationClickListener
import com.dranebex.ui.ui.chat.itemview.KusOpenNewConversationClickListener
import com.dranebex.ui.ui.chat.itemview.KusOtherChatMessageItemView
import com.dranebex.ui.ui.chat.itemview.KusQuickReplyItemView
import com.dranebex.ui.ui.chat.itemview.KusSelfChatMessageItemView
import com.dranebex.ui.ui.chat.itemview.KusTypingIndicatorItemView
import com.dranebex.ui.ui.customviews.KusBlankItem
import com.dranebex.ui.ui.customviews.KusBlankItemView
import com.dranebex.ui.utils.extensions.canScrollDown
import com.dranebex.ui.utils.extensions.canScrollUp
import com.dranebex.ui.utils.extensions.hideKeyboard
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show
import com.dranebex.ui.utils.extensions.showRetrySnackBar
import com.dranebex.ui.utils.extensions.showSnackbar
import com.dranebex.ui.utils.extensions.showToast

/**
 * The chat screen of a conversation.
 */
internal class KusChatFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so binding throws if it is read
     * outside that window, for example from a callback that runs after the view is gone.
     */
    private var _binding: KusFragmentChatBinding? = null
    private val binding get() = _binding!!

    /**
     * Set in onCreateView, so onDestroy checks isInitialized before using it in case the view was
     * never created.
     */
    private lateinit var viewModel: KusChatViewModel
    private lateinit var adapter: KusAdapter
    private lateinit var viewModelFactory: KusChatViewModelFactory

    /**
     * Handles clicks from both self and other message item views, so these callbacks are shared by
     * every chat message row.
     */
    private val chatMessageItemClickListener = object : ChatMessageItemListener {
        override fun onImageClicked(imageUrl: String?) {
            // Without a successfully loaded conversation there is no id for the viewer route, so
            // the click is dropped silently.
            val conversation = viewModel.conversation.value?.dataOrNull ?: return
            try {
                // A null image URL is passed as an empty string because the navigation argument
                // takes a String.
                val action = KusChatFragmentDirections.actionShowLargeImageviewer(
                    conversation.id,
                    imageUrl ?: ""
                )
                findNavController().navigate(action)
            } catch (e: Exception) {
                KusLog.kusLogInfo("Error while navigating to large image viewer", e)
            }
        }

        // Only messages whose attachment has a link react; a missing attachment or link does
        // nothing.
        override fun onAttachmentClicked(chatMessage: KusUIChatMessage) {
            chatMessage.attachment?.link?.let { link ->
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(Uri.parse(link), chatMessage.attachment?.contentType)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // The chooser is the default launch; it is replaced below when nothing on the
                // device claims the typed intent.
                var newIntent = Intent.createChooser(
                    intent,
                    getString(R.string.kus_open_with)
                )
                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }

                val packageManager = requireContext().packageManager
                // The query uses the typed intent (URI plus content type) to see whether any
                // activity can open this exact attachment type.
                val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

                if (list.isEmpty() && link.startsWith("https")) {
                    newIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).apply {
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
                startActivity(newIntent)
            }
        }

        override fun onRetryClicked(tempChatMessage: KusUIChatMessage.SelfChatMessage) {
            viewModel.retryMessage(tempChatMessage)
        }

        // Both the clip label and the clip text are the message text, and a snackbar confirms the
        // copy.
        override fun onTextLongClicked(text: String?) {
            val clipboardManager = ContextCompat.getSystemService(
                binding.root.context,
                ClipboardManager::class.java
            ) as ClipboardManager
            val clipData = ClipData.newPlainText(text, text)
            clipboardManager.setPrimaryClip(clipData)
            binding.root.showSnackbar(getString(R.string.kus_text_copied))
        }
    }

    private val satisfactionRatingItemListener = object : SatisfactionRatingItemListener {
        override fun onRatingClicked(rating: Int, satisfaction: KusUIChatSatisfaction) {
            viewModel.submitSatisfactionRating(rating, satisfaction)
        }

        override fun changeFeedbackClicked(
            satisfaction: KusUIChatSatisfaction,
            isLocked: Boolean
        ) {
            openSatisfactionFeedback(satisfaction, isLocked)
        }
    }

    private val quickReplyClickListener = object : QuickReplyClickListener {
        override fun chipSelected(action: KusMessageAction) {
            viewModel.sendQuickReply(action)
        }

        override fun kbChipSelected(action: KusMessageAction, data: KusQuickReply) {
            viewModel.kbDeflectFollowupClicked(action)
        }

        // A leaf option, one with null or empty children, is sent straight to the view model; an
        // option with children opens the bottom sheet, whose final pick comes back through
        // setupMllObserver.
        override fun mllChipSelected(action: KusMLLChild, data: KusQuickReply) {
            val children = action.children
            if (children.isNullOrEmpty()) {
                viewModel.mllOptionSelected(
                    KusMllSelection(
                        action.id,
                        action.displayName
                    )
                )
            } else {
                findNavController().navigate(KusChatFragmentDirections.showMLLBottomSheet(action))
            }
        }

        override fun answerFeedbackChipSelected(action: KusMessageAction, data: KusQuickReply) {
            viewModel.answerFeedbackClicked(action)
        }

        override fun kObjectActionSelected(action: KusKObjectAction) {
            viewModel.kObjectSelected(action)
        }
    }

    /**
     * The visit is recorded before navigating, so it is counted even when articleId is null and no
     * article screen opens.
     */
    private val chatMsgKbArticleClickListener = object : KbArticleClickListener {
        override fun kbArticleClicked(data: KusKbArticle) {
            viewModel.visitKbArticle(data)
            data.articleId?.let {
                findNavController().navigate(
                    KusChatFragmentDirections.showKbArticle(
                        articleId = it,
                        knowledgeBaseId = data.knowledgeBaseId,
                        articleUrl = data.articleUrl,
                        embeddedHtml = data.articleEmbeddedUrl
                    )
                )
            }
        }
    }

    /**
     * The controller is found from the clicked item view rather than the fragment; a failed lookup
     * or navigation is only logged.
     */
    private val openMergedConversationClickListener = object : KusOpenMergedConversationClickListener {
        override fun openMergedConversation(view: View, conversationId: String) {
            try {
                Navigation.findNavController(view).navigate(
                    KusChatFragmentDirections.actionOpenNewConversation(conversationId, null, null, null)
                )
            } catch (e: Exception) {
                KusLog.kusLogInfo("Error while navigating to merged conversation", e)
            }
        }
    }
    private val openNewConversationClickListener = object : KusOpenNewConversationClickListener {
        override fun openNewConversation() {
            openConversation()
        }
    }

    /**
     * Null when the fragment was opened without navigation arguments; later readers such as the
     * retry snackbar then pass a null conversation id.
     */
    private var safeArgs: KusChatFragmentArgs? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // navArgs is lazy and throws IllegalStateException on access when the fragment has no
        // arguments Bundle, so that case becomes null here.
        safeArgs = try {
            navArgs<KusChatFragmentArgs>().value
        } catch (e: IllegalStateException) {
            null
        }
        // The nested lets only name each argument; they use plain let, not ?.let, so a null
        // safeArgs still builds a factory with every argument null.
        viewModelFactory = safeArgs?.conversationId.let { storedId ->
            safeArgs?.describeAttributes.let { describeAttributes ->
                safeArgs?.conversationTitle.let { conversationTitle ->
                    safeArgs?.defaultMessage.let { defaultMessage ->
                        return@let KusChatViewModelFactory(
                            storedConversationId = storedId,
                            title = conversationTitle,
                            defaultMessage = defaultMessage,
                            describeAttributes = describeAttributes,
                            chatProvider = KusUiServiceLocator.chatProvider(),
                            chatPoller = KusUiServiceLocator.chatPoller(),
                            pollingConfigProvider = KusUiServiceLocator.pollingConfigProvider(),
                            chatMessageRepository = KusUiServiceLocator.provideChatMessageRepository(),
                            kbRepository = KusUiServiceLocator.provideKbRepository(),
                            connectivityLiveData = KusUiServiceLocator.provideNetworkLiveData(
                                requireContext()
                            )
                        )
                    }
                }
            }
        }
        // The provider is scoped to this fragment, so an existing view model is reused across view
        // recreation and the factory is consulted only when none exists yet.
        viewModel = ViewModelProvider(this, viewModelFactory)[KusChatViewModel::class.java]
        _binding = KusFragmentChatBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * setupRecyclerView must run before setupObservers because the chatUiData observer calls
     * submitList on the lateinit adapter; the input view is bound to the view model before any
     * observer can enable or disable it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAppbar()
        binding.inputView.initView(viewModel, viewLifecycleOwner)
        setupRecyclerView()
        setupObservers()
        // Pull-to-refresh stays off; older messages are instead requested by the scroll listener
        // when the list settles at its top.
        binding.chatSwiperefresh.isEnabled = false

        binding.btnNewConversation.setOnClickListener {
            // The view model stops polling this conversation before navigating; the fragment's
            // own lifecycle is left to the navigation, which pops this screen.
            viewModel.onDestroy()
            // Open new conversation
            openConversation()
        }

        binding.scrollButton.setOnClickListener {
            // Scrolls toward the end of the list, whose last item is the trailing blank item added
            // by the chatUiData observer.
            binding.rvChat.smoothScrollToPosition(adapter.itemCount)
        }

        setupMllObserver()
    }

    private fun setupObservers() {
        // Item order is: leading blank, server messages, local messages, ended event plus
        // satisfaction, quick reply, typing indicator, merged event, deleted event, trailing
        // blank. Example: two messages and nothing else give [blank, m1, m2, blank]; a null or
        // empty message list gives an empty list.
        viewModel.chatUiData.observe(viewLifecycleOwner) { chatData ->
            val items = mutableListOf<Any>()

            // Leading blank item before the messages, if any
            if (!chatData.chatMessages.isNullOrEmpty()) {
                items.add(KusBlankItem())
            }
            chatData.chatMessages?.let { items.addAll(it) }
            chatData.localMessages?.let { items.addAll(it) }

            if (chatData.isChatEnded == true) {
                items.add(KusUIChatEndedEvent())
                chatData.satisfaction?.let { items.add(it) }
            }

            // Display quick reply and lock input, if applicable
            if (chatData.quickReply != null) {
                items.add(chatData.quickReply!!)

                // Whether a quick reply locks the input is decided by isInputLockedForQuickReply;
                // without a quick reply the input is always re-enabled.
                if (isInputLockedForQuickReply(chatData)) {
                    binding.inputView.disableInputView()
                } else {
                    binding.inputView.enableInputView()
                }
            } else {
                // No quick reply, so the input stays enabled
                binding.inputView.enableInputView()
            }

            // Display the typing indicator, if applicable
            if (chatData.typingIndicator?.isAgentTyping() == true) {
                items.add(chatData.typingIndicator!!)
            }

            // The merged and deleted checks run after the quick reply branch, so their
            // disableInputView wins over any enable done above in the same update.
            if (chatData.conversationMergeId != null) {
                items.add(KusUIChatMergedEvent(chatData.conversationMergeId!!))
                binding.inputView.disableInputView()
            }

            if (chatData.conversationDeleted == true) {
                items.add(KusUIChatDeletedEvent())
                binding.inputView.disableInputView()
            }

            // The trailing blank is added only when something else is present, so an empty chat
            // stays an empty list.
            if (items.isNotEmpty()) {
                // Add a blank item at the end of the list to give it some space
                items.add(KusBlankItem())
            }

            adapter.submitList(items)

            // Messages are marked read only while the fragment is visible; onPause makes its own
            // markRead call.
            if (isVisible) {
                viewModel.markRead()
            }
        }
        // With the new-messages flag the button shows text plus end padding; otherwise it is an
        // icon-only button with no padding.
        viewModel.showScrollButton.observe(viewLifecycleOwner) { showButton ->
            val scrollButton = binding.scrollButton
            val shouldShowButton = showButton.shouldShowButton
            if (shouldShowButton) {
                if (showButton.shouldShowNewMessageText) {
                    scrollButton.text = getString(R.string.kus_new_messages)
                    scrollButton.setPadding(
                        0,
                        0,
                        resources.getDimensionPixelSize(R.dimen.kus_padding_small),
                        0
                    )
                } else {
                    scrollButton.text = null
                    scrollButton.setPadding(0, 0, 0, 0)
                }
                binding.scrollButton.show()
            } else if (!shouldShowButton) {
                binding.scrollButton.remove()
            }
        }

        // The scroll only happens while the scroll button is visible, so updates do not move a
        // list that shows no scroll button.
        viewModel.scrollToBottomEvent.observe(
            viewLifecycleOwner,
            KusEventObserver {
                if (it && binding.scrollButton.isVisible) {
                    binding.rvChat.smoothScrollToPosition(adapter.itemCount + 1)
                }
            }
        )

        // Ending the chat removes the input view; a false event shows it again.
        viewModel.chatEndedEvent.observe(
            viewLifecycleOwner,
            KusEventObserver { chatIsEnded ->
                when {
                    chatIsEnded -> {
                        binding.inputView.remove()
                    }
                    !chatIsEnded -> {
                        binding.inputView.show()
                    }
                }
            }
        )

        viewModel.conversationDeletedEvent.observe(
            viewLifecycleOwner,
            KusEventObserver { conversationDeleted ->
                when {
                    conversationDeleted -> {
                        binding.inputView.remove()
                    }
                    !conversationDeleted -> {
                        binding.inputView.show()
                    }
                }
            }
        )

        viewModel.hideNewConversationButton.observe(
            viewLifecycleOwner,
            { shouldHide ->
                if (shouldHide) {
                    binding.newConversationBtnLayout.remove()
                } else {
                    binding.newConversationBtnLayout.show()
                }
            }
        )

        // The permission result comes back through onRequestPermissionsResult, which hands it to
        // the input view.
        viewModel.requestPermissionEvent.observe(
            viewLifecycleOwner,
            KusEventObserver {
                requestPermissions(arrayOf(it.manifestString), it.permissionCode)
            }
        )

        // The activity result is routed to the input view by onActivityResult, matched by the
        // request code given here.
        viewModel.startIntentEvent.observe(
            viewLifecycleOwner,
            KusEventObserver {
                startActivityForResult(it.intent, it.permissionCode)
            }
        )

        viewModel.dranebexBranding.observe(
            viewLifecycleOwner,
            { shouldShowBranding ->
                if (shouldShowBranding) {
                    binding.dranebexWatermark.show()
                } else {
                    binding.dranebexWatermark.remove()
                }
            }
        )

        viewModel.showSatisfactionFeedback.observe(
            viewLifecycleOwner,
            KusEventObserver { satisfaction ->
                openSatisfactionFeedback(satisfaction, isLocked = false)
            }
        )

        viewModel.showSatisfactionConfirmation.observe(
            viewLifecycleOwner,
            KusEventObserver {
                showSatisfactionSubmittedConfirmation()
            }
        )

        // Uses context?.let so a toast is skipped if the fragment is no longer attached.
        viewModel.showOfflineErrorToast.observe(
            viewLifecycleOwner,
            KusEventObserver { message ->
                context?.let {
                    it.showToast(resources.getString(message))
                }
            }
        )
        // A null or blank URL leaves whatever image was loaded before.
        viewModel.offHoursImageUrl.observe(
            viewLifecycleOwner,
            { url ->
                if (!url.isNullOrBlank()) {
                    Glide.with(binding.root)
                        .load(url)
                        .into(binding.offlineImage)
                }
            }
        )

        viewModel.networkConnected.observe(
            viewLifecycleOwner,
            { networkConnected ->
                if (networkConnected) {
                    binding.offlineBanner.root.remove()
                } else {
                    binding.offlineBanner.root.show()
                }
            }
        )

        // A reconnect event refetches the conversation only when it reports a connection; false is
        // ignored.
        viewModel.tryReconnect.observe(
            viewLifecycleOwner,
            KusEventObserver { connected ->
                if (connected) {
                    viewModel.retryFetchConversation()
                }
            }
        )

        // An auth error shows a plain snackbar with "(403)" appended, any other error offers a
        // retry that refetches with the argument conversation id, and remaining values show
        // nothing.
        viewModel.errorFetchingMessagesEvent.observe(
            viewLifecycleOwner,
            KusEventObserver { error ->
                when (error) {
                    KusUIChatMessageError.AUTH_ERROR -> {
                        binding.root.showSnackbar(
                            resources.getString(R.string.kus_error_loading_chat_messages) + " (403)"
                        )
                    }
                    KusUIChatMessageError.OTHER_ERROR -> {
                        binding.root.showRetrySnackBar(
                            resources.getString(R.string.kus_error_loading_chat_messages),
                            RetryListener(viewModel, safeArgs?.conversationId)
                        )
                    }
                    else -> {}
                }
            }
        )
    }

    /**
     * When history navigation is hidden, back finishes the whole activity instead of popping; the
     * callback is tied to viewLifecycleOwner so it is removed with the view.
     */
    private fun setupAppbar() {
        binding.kusChatAppBarLayout.background = null
        binding.chatAppBar.apply {
            if (viewModel.hideHistoryNavigation) {
                requireActivity().onBackPressedDispatcher.addCallback(
                    viewLifecycleOwner,
                    object : OnBackPressedCallback(true) {
                        override fun handleOnBackPressed() {
                            requireActivity().finish()
                        }
                    }
                )
            } else {
                val navController = findNavController()
                // The configuration treats the graph's start destination as top level, and the
                // fallback listener returns false so up from there does nothing further.
                val appBarConfiguration = AppBarConfiguration
                    .Builder(navController.graph)
                    .setOpenableLayout(null)
                    .setFallbackOnNavigateUpListener { false }
                    .build()

                chatToolbar.setupWithNavController(navController, appBarConfiguration)
            }

            viewModel.endChatButtonEnabled.observe(
                viewLifecycleOwner,
                { endButtonEnabled ->
                    if (endButtonEnabled) {
                        endChat.show()
                    } else {
                        endChat.remove()
                    }
                }
            )

            viewModel.avatarView.observe(
                viewLifecycleOwner,
                { user ->
                    chatTeamAvatar.setAvatarView(
                        user?.displayName,
                        user?.avatarUrl
                    )
                    chatTitle.setText(user?.displayName)
                }
            )
            // Any availability other than KUS_ONLINE shows the offline image and relabels the
            // bottom button to leave a message.
            viewModel.chatAvailability.observe(
                viewLifecycleOwner,
                { chatAvailability ->
                    if (chatAvailability != KusChatAvailability.KUS_ONLINE) {
                        binding.offlineImage.show()
                        binding.btnNewConversation.text = getString(R.string.kus_leave_a_message)
                    } else {
                        binding.offlineImage.remove()
                        binding.btnNewConversation.text =
                            getString(R.string.kus_new_conversation)
                    }
                }
            )

            // A null or blank value keeps the previous waiting text instead of clearing it.
            viewModel.waitingText.observe(
                viewLifecycleOwner,
                { waitingTime ->
                    if (!waitingTime.isNullOrBlank()) {
                        chatWaiting.text = waitingTime
                    }
                }
            )

            viewModel.shouldHideWaitingLabel.observe(
                viewLifecycleOwner,
                { shouldHideWaitingLabel ->
                    if (shouldHideWaitingLabel) {
                        chatWaiting.remove()
                    } else {
                        chatWaiting.show()
                    }
                }
            )

            // Minimising finishes the host activity and then hides the keyboard.
            chatMin.setOnClickListener {
                requireActivity().finish()
                binding.root.hideKeyboard()
            }

            // Ending is offered only for a successfully loaded conversation, because the sheet
            // needs its id; navigation errors are only logged.
            endChat.setOnClickListener {
                viewModel.conversation.value?.let { result ->
                    if (result is KusResult.Success) {
                        try {
                            val action = KusChatFragmentDirections.showEndChatBottomSheet(
                                result.data.id
                            )
                            findNavController().navigate(action)
                        } catch (e: Exception) {
                            KusLog.kusLogInfo("Error while navigating to end chat bottom sheet", e)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each item view handles one item type placed in the list by the chatUiData observer, and its
     * listener routes clicks back into this fragment.
     */
    private fun setupRecyclerView(): KusAdapter {
        adapter = KusAdapter.createInstance(
            KusSelfChatMessageItemView(chatMessageItemClickListener),
            KusOtherChatMessageItemView(
                chatMessageItemClickListener,
                viewLifecycleOwner
            ),
            KusChatEventItemView(),
            KusChatEndedItemView(),
            KusChatDeletedItemView(openNewConversationClickListener),
            KusChatMergedItemView(openMergedConversationClickListener),
            KusTypingIndicatorItemView(),
            KusBlankItemView(),
            KusChatSatisfactionItemView(satisfactionRatingItemListener),
            KusQuickReplyItemView(quickReplyClickListener),
            KusKbArticleChatMessageItemView(chatMsgKbArticleClickListener)
        )
        binding.rvChat.adapter = adapter
        // With no item animator, rows change without animation whenever submitList replaces the
        // list.
        binding.rvChat.itemAnimator = null
        binding.rvChat.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Older messages are requested only once scrolling has stopped with the list at
                // its very top, not on every scroll frame.
                val isAtTop = !recyclerView.canScrollUp()
                val isIdle = newState == RecyclerView.SCROLL_STATE_IDLE
                if (isAtTop && isIdle) {
                    viewModel.fetchChatMessages()
                }

                // Every scroll state change reports whether more content lies below, which drives
                // showScrollButton.
                val canScrollDown = recyclerView.canScrollDown()
                viewModel.toggleScrollButton(canScrollDown)
            }
        })
        return adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDestroy can run without onCreateView having set the view model, hence the guard.
        if (::viewModel.isInitialized) {
            viewModel.onDestroy()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on resume and unregistered in onPause, so polling runs only while the screen
        // is in front.
        viewModel.registerPoller()
    }

    override fun onPause() {
        super.onPause()
        // Marks messages read with true before polling stops.
        viewModel.markRead(true)
        viewModel.unregisterPoller()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The keyboard is hidden through the binding's root, so this must come before the binding
        // is cleared.
        binding.root.hideKeyboard()
        _binding = null
    }

    /**
     * Results started by the startIntentEvent observer are forwarded to the input view.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        binding.inputView.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        binding.inputView.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Navigates only when the satisfaction has a follow-up question; otherwise it logs and does
     * nothing, and navigation errors are only logged.
     */
    fun openSatisfactionFeedback(satisfaction: KusUIChatSatisfaction, isLocked: Boolean) {
        try {
            if (satisfaction.hasFollowupQuestion) {
                val action = KusChatFragmentDirections.showCsatResponseBottomSheet(
                    satisfaction.originalCsat,
                    isLocked
                )
                findNavController().navigate(action)
            } else {
                KusLog.kusLogDebug("Error opening satisfaction feedback, question cannot be null")
            }
        } catch (e: Exception) {
            KusLog.kusLogInfo("Error while navigating to satisfaction response bottom sheet", e)
        }
    }

    private fun showSatisfactionSubmittedConfirmation() {
        try {
            val action = KusChatFragmentDirections.showCsatconfirmation()
            findNavController().navigate(action)
        } catch (e: Exception) {
            KusLog.kusLogInfo(
                "Error while navigating to satisfaction confirmation bottom sheet",
                e
            )
        }
    }

    /**
     * The bottom sheet writes its pick to the saved state of the chat destination's back stack
     * entry; on each ON_RESUME of that entry the value is read, sent to the view model and removed
     * so it is not applied again on a later resume.
     */
    private fun setupMllObserver() {
        val navController = findNavController()
        // getBackStackEntry throws when the destination is not on the back stack; the entry is
        // then null and no selection is ever read.
        val backStackEntry = try {
            navController.getBackStackEntry(R.id.kus_chat_screen_dest)
        } catch (e: Exception) {
            null
        }
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && backStackEntry != null &&
                backStackEntry.savedStateHandle.contains("mllSelection")) {

                val data = backStackEntry.savedStateHandle.get<KusMllSelection>("mllSelection")
                data?.let { viewModel.mllOptionSelected(it) }

                backStackEntry.savedStateHandle.remove<KusMllSelection>("mllSelection")
            }
        }

        backStackEntry?.lifecycle?.addObserver(observer)

        // The observer on the back stack entry is removed when this view is destroyed, so a
        // recreated view does not leave an older observer attached.
        viewLifecycleOwner.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    backStackEntry?.lifecycle?.removeObserver(observer)
                }
            }
        )
    }

    /**
     * Navigates with all arguments null, which starts a conversation with no stored id; errors are
     * only logged.
     */
    private fun openConversation() {
        try {
            findNavController().navigate(
                KusChatFragmentDirections.actionOpenNewConversation(null, null, null, null)
            )
        } catch (e: Exception) {
            KusLog.kusLogInfo("Error while navigating to new conversation", e)
        }
    }

    /**
     * Retries with the conversation id from the navigation arguments, which is null when the
     * fragment had none.
     */
    class RetryListener(val viewModel: KusChatViewModel, val conversationId: String?) :
        View.OnClickListener {
        override fun onClick(v: View) {
            viewModel.retryFetchConversation(conversationId)
        }
    }
}
