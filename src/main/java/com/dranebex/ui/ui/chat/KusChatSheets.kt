package com.dranebex.ui.ui.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.R
import com.dranebex.ui.databinding.KusBottomsheetMessageBinding
import com.dranebex.ui.databinding.KusFragmentLargeImageBinding
import com.dranebex.ui.utils.extensions.showToast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

/** Asks to end the conversation (argument conversationId), and ends it through the chat provider. */
internal class KusEndChatBottomSheet : BottomSheetDialogFragment() {
    override fun getTheme() = R.style.KusAppTheme_BottomSheetDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = KusBottomsheetMessageBinding.inflate(inflater, container, false)
        binding.message.setText(R.string.kus_end_chat_question)
        binding.confirm.setText(R.string.kus_end_chat)
        binding.cancel.setOnClickListener { findNavController().navigateUp() }
        binding.confirm.setOnClickListener {
            // Disabled so that more taps while the request runs don't end the conversation again;
            // the sheet closes afterwards, so it is never re-enabled.
            binding.confirm.isEnabled = false
            lifecycleScope.launch {
                val ended = KusUiServiceLocator.chatProvider().endConversation(requireArguments().getString("conversationId")!!)
                // On success the ended conversation goes to the repository so other screens see
                // it; on failure the customer gets a toast. The sheet closes either way.
                ended.dataOrNull?.let { KusUiServiceLocator.conversationRepository().onConversationChanged(it) }
                    ?: requireContext().showToast(getString(R.string.kus_error_ending_chat))
                findNavController().navigateUp()
            }
        }
        return binding.root
    }
}

/** An image of the chat, large (argument imageUrl). */
internal class KusLargeImageViewerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = KusFragmentLargeImageBinding.inflate(inflater, container, false)
        Glide.with(this).load(requireArguments().getString("imageUrl")).into(binding.image)
        // Tapping the image anywhere closes the viewer.
        binding.image.setOnClickListener { findNavController().navigateUp() }
        return binding.root
    }
}
