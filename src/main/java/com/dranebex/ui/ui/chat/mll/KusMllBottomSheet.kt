/*
 * Lets the user walk down a tree of options in a bottom sheet and returns the leaf they pick to
 * the chat screen. onCreateView builds a list whose rows call select with the sheet's binding.
 * select either redraws the same sheet one level lower through show or, for a leaf, stores the
 * choice in the chat destination's saved state and closes the sheet.
 */
package com.dranebex.ui.ui.chat.mll

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.dranebex.core.models.chat.KusMLLChild
import com.dranebex.core.models.chat.KusMllSelection
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusBottomsheetListBinding
import com.dranebex.ui.databinding.KusItemMllBinding
import com.dranebex.ui.ui.chat.itemview.KusBindingItemView
import com.dranebex.ui.utils.extensions.hide
import com.dranebex.ui.utils.extensions.show
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A multi-level list: the option's children as rows; a row with children goes one level down, a
 * leaf is the choice, handed to the chat screen under "mllSelection".
 */
internal class KusMllBottomSheet : BottomSheetDialogFragment() {
    override fun getTheme() = R.style.KusAppTheme_BottomSheetDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = KusBottomsheetListBinding.inflate(inflater, container, false)
        // The row binding captures the sheet's binding, so a tap redraws this sheet instead of
        // opening a new one.
        val adapter = KusAdapter.createInstance(object : KusBindingItemView<KusMLLChild, KusItemMllBinding>(
            KusMLLChild::class.java, R.layout.kus_item_mll, KusItemMllBinding::inflate
        ) {
            override fun KusItemMllBinding.bind(model: KusMLLChild) {
                itemText.text = model.displayName
                // The arrow appears only on rows that lead further down.
                if (model.children.isNullOrEmpty()) rightIcon.hide() else rightIcon.show()
                root.setOnClickListener { select(binding, model) }
            }
        })
        binding.list.adapter = adapter
        @Suppress("DEPRECATION")
        show(binding, requireArguments().getSerializable("action") as KusMLLChild)
        return binding.root
    }

    private fun show(binding: KusBottomsheetListBinding, option: KusMLLChild) {
        binding.title.text = option.displayName
        (binding.list.adapter as KusAdapter).submitList(option.children.orEmpty())
    }

    private fun select(binding: KusBottomsheetListBinding, option: KusMLLChild) {
        if (!option.children.isNullOrEmpty()) return show(binding, option)
        // The result is written before navigateUp so the chat screen finds it when it comes back.
        // getBackStackEntry throws if the chat destination is not on the back stack.
        findNavController().getBackStackEntry(R.id.kus_chat_screen_dest).savedStateHandle
            .set("mllSelection", KusMllSelection(option.id, option.displayName))
        findNavController().navigateUp()
    }
}
