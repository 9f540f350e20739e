/*
 * Two full-screen messages built from the same layout. One names the property the SDK lacks, the
 * other says chat is disabled. In both, the close button finishes the host activity.
 */
package com.dranebex.ui.ui.error

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dranebex.ui.R
import com.dranebex.ui.databinding.KusFragmentMessageBinding

/** The error screen: the SDK can't start, and the property it misses (argument MISSING_PROPERTY). */
internal class KusErrorFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = KusFragmentMessageBinding.inflate(inflater, container, false)
        // With no arguments, or no MISSING_PROPERTY among them, null is passed as the format
        // argument.
        binding.message.text = getString(R.string.kus_error_missing_property, arguments?.getString("MISSING_PROPERTY"))
        // Finishing the activity closes the whole chat, not just this screen.
        binding.close.setOnClickListener { requireActivity().finish() }
        return binding.root
    }
}

/** The disabled screen: chat is not available. */
internal class KusDisabledFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = KusFragmentMessageBinding.inflate(inflater, container, false)
        binding.message.setText(R.string.kus_chat_disabled)
        binding.close.setOnClickListener { requireActivity().finish() }
        return binding.root
    }
}
