/*
 * Base list adapter that holds the items and an optional click listener. Subclasses create and
 * fill holders and call super.onBindViewHolder, which wires the item view so a tap passes the item
 * and its bind-time position to the listener.
 */
package com.kotlin.base.ui.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

abstract class BaseRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder>(mContext: Context) : RecyclerView.Adapter<VH>() {

    interface OnItemClickListener<in T> {

        fun onItemClick(item: T, position: Int)

    }

    var listener: OnItemClickListener<T>? = null
    var context: Context = mContext
    var items: List<T> = ArrayList()

    /**
     * Swaps in the new list and redraws all rows through notifyDataSetChanged.
     */
    open fun setData(sources: List<T>) {
        this.items = sources
        this.notifyDataSetChanged()
    }

    fun setItemClickListener(listener: OnItemClickListener<T>) {
        this.listener = listener
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The position is captured when the row is bound.
        holder.itemView.setOnClickListener { v -> dispatchItemClick(this, position, v) }
    }

    private fun dispatchItemClick(adapter: BaseRecyclerViewAdapter<T, VH>, i: Int, view: View) {
        // With no listener set, taps are ignored.
        if (adapter.listener != null) {
            adapter.listener!!.onItemClick(adapter.items[i], i)
        }
    }

}
