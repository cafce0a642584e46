/*
 * Generic RecyclerView adapter base that keeps a list of items and routes binding and click events
 * through SimpleViewHolder. Subclasses create the holders. onBindViewHolder hands the item at each
 * position to the holder. The holder's listeners then call back into dispatchItemClick or
 * dispatchItemLongClick, which forward to the listener registered here, if any.
 */
package com.kotlin.goodscenter.base

import androidx.recyclerview.widget.RecyclerView

abstract class SimpleRecyclerAdapter<T> : RecyclerView.Adapter<SimpleViewHolder<T>>() {
    protected var items: List<T> = ArrayList()

    private var itemClickListener: ItemClickListener<T>? = null
    private var itemLongClickListener: ItemLongClickListener<T>? = null

    /**
     * Only swaps the list reference and sends no change notification, so the caller has to notify
     * the adapter before the view redraws.
     */
    fun setData(data: List<T>) {
        this.items = data
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setOnItemClickListener(onItemClickListener: ItemClickListener<T>) {
        itemClickListener = onItemClickListener
    }

    fun setOnItemLongClickListener(mOnItemLongClickListener: ItemLongClickListener<T>) {
        itemLongClickListener = mOnItemLongClickListener
    }

    fun dispatchItemClick(data: T, index: Int) {
        // When no listener has been set, the click is silently dropped.
        if (itemClickListener != null) itemClickListener?.onItemClick(data, index)
    }

    fun dispatchItemLongClick(data: T, index: Int) {
        if (itemLongClickListener != null) itemLongClickListener?.onItemLongClick(data, index)
    }

    override fun onBindViewHolder(holder: SimpleViewHolder<T>, position: Int) {
        holder.bind(items[position], position)
    }

    override fun onBindViewHolder(
        holder: SimpleViewHolder<T>,
        position: Int,
        payloads: List<Any?>
    ) {
        // An empty payload list means a full rebind. Otherwise the holder receives the payloads
        // for a partial update of the same item.
        if (payloads.isEmpty()) {
            holder.bind(items[position], position)
        } else {
            holder.bindWithPayloads(items[position], position, payloads)
        }
    }

    interface ItemClickListener<T> {
        fun onItemClick(item: T, index: Int)
    }

    interface ItemLongClickListener<T> {
        fun onItemLongClick(item: T, position: Int)
    }
}
