package com.dranebex.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * One kind of list item: the model class it shows, its view holder, and how two models compare.
 */
abstract class KusItemView<M : Any, VH : RecyclerView.ViewHolder>(val modelClass: Class<M>) {
    abstract fun createViewHolder(parent: ViewGroup): VH
    abstract fun bindViewHolder(model: M, viewHolder: VH)
    abstract fun getFeedItemType(): Int
    abstract fun areItemsTheSame(oldItem: M, newItem: M): Boolean
    abstract fun areContentsTheSame(oldItem: M, newItem: M): Boolean
}

/**
 * A list adapter that shows each item with the item view of the item's class.
 */
class KusAdapter private constructor(private val itemViews: List<KusItemView<Any, RecyclerView.ViewHolder>>) :
    ListAdapter<Any, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any>() {
        /**
         * Class equality is checked first, so viewOf(oldItem) is never asked to compare items of
         * two different classes.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any) =
            oldItem.javaClass == newItem.javaClass && itemViews.viewOf(oldItem).areItemsTheSame(oldItem, newItem)

        /**
         * DiffUtil calls this only after areItemsTheSame returned true, so both items share a
         * class.
         */
        override fun areContentsTheSame(oldItem: Any, newItem: Any) =
            itemViews.viewOf(oldItem).areContentsTheSame(oldItem, newItem)
    }) {

    override fun getItemViewType(position: Int) = itemViews.viewOf(getItem(position)).getFeedItemType()

    // viewType must match some item view's getFeedItemType. If several match, the first is used;
    // if none matches, this throws NoSuchElementException.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        itemViews.first { it.getFeedItemType() == viewType }.createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        itemViews.viewOf(item).bindViewHolder(item, holder)
    }

    companion object {
        /**
         * The first item view whose modelClass accepts the item is used, so list subclasses before
         * their supertypes. If no view takes the item, this throws NoSuchElementException.
         */
        private fun List<KusItemView<Any, RecyclerView.ViewHolder>>.viewOf(item: Any) =
            first { it.modelClass.isInstance(item) }

        /**
         * Unchecked cast: viewOf only hands each view models of its own modelClass.
         */
        @Suppress("UNCHECKED_CAST")
        fun createInstance(vararg itemViews: KusItemView<*, *>): KusAdapter =
            KusAdapter(itemViews.map { it as KusItemView<Any, RecyclerView.ViewHolder> })
    }
}
