/*
 * Shows a thank-you bottom sheet on a shared message layout: the text is set, the confirm button
 * is relabelled to close and dismisses the sheet, and the cancel button is hidden.
 */
package com.dranebex.ui.ui.chat.csat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dranebex.ui.R
import com.dranebex.ui.databinding.KusBottomsheetMessageBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Thanks the customer for the satisfaction answers. */
internal class KusCsatConfirmationBottomSheet : BottomSheetDialogFragment() {
    override fun getTheme() = R.style.KusAppTheme_BottomSheetDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = KusBottomsheetMessageBinding.inflate(inflater, container, false)
        // The layout's confirm and cancel buttons are reused, so only cancel needs hiding.
        binding.message.setText(R.string.kus_feedback_thanks)
        binding.confirm.setText(R.string.kus_close)
        binding.confirm.setOnClickListener { dismiss() }
        binding.cancel.visibility = View.GONE
        return binding.root
    }
}
