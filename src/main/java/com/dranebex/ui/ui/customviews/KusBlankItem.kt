/*
 * Provides an empty spacer row for lists built on KusItemView.
 */
package com.dranebex.ui.ui.customviews

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusItemView
import com.dranebex.ui.databinding.KusItemTextBinding

/** A blank row that gives a list some room at its ends. */
class KusBlankItem {
    /**
     * Every KusBlankItem equals every other, and the constant hash keeps hashCode consistent with
     * that.
     */
    override fun equals(other: Any?) = other is KusBlankItem
    override fun hashCode() = 0
}

class KusBlankItemView : KusItemView<KusBlankItem, KusBlankItemView.Holder>(KusBlankItem::class.java) {
    class Holder(binding: KusItemTextBinding) : RecyclerView.ViewHolder(binding.root)

    override fun createViewHolder(parent: ViewGroup) =
        Holder(KusItemTextBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * There is nothing to bind; the inflated layout is shown as it is.
     */
    override fun bindViewHolder(model: KusBlankItem, viewHolder: Holder) {}

    override fun getFeedItemType() = R.layout.kus_item_text

    /**
     * Any two blanks count as the same unchanged item, so a new list with a blank in the same
     * place never rebinds it.
     */
    override fun areItemsTheSame(oldItem: KusBlankItem, newItem: KusBlankItem) = true

    override fun areContentsTheSame(oldItem: KusBlankItem, newItem: KusBlankItem) = true
}
