/*
 * Base view holder that ties an item view's click and long-click to the owning adapter's dispatch
 * methods. When an adapter is given, the constructor installs one ClickListener and one
 * LongClickListener on the item view. Each bind or bindWithPayloads call stores the current item
 * and position in both listeners. A later tap therefore reports whatever item was last bound to
 * this recycled holder. Subclasses draw the item by overriding onBind.
 */
package com.kotlin.goodscenter.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class SimpleViewHolder<T> constructor(itemView: View, adapter: SimpleRecyclerAdapter<T>?) :
    RecyclerView.ViewHolder(itemView) {

    var clickListener: ClickListener? = null
    var longClickListener: LongClickListener? = null
    var adapter: SimpleRecyclerAdapter<T>? = null

    init {
        // With a null adapter no listeners are installed, so clicks are never dispatched through
        // this class and bind skips the listener updates.
        if (adapter != null) {
            clickListener = ClickListener()
            itemView.setOnClickListener(clickListener)
            longClickListener = LongClickListener()
            itemView.setOnLongClickListener(longClickListener)
            this.adapter = adapter
        }
    }

    protected open fun onBind(data: T) {}

    protected fun onBindPayloads(data: T, payloads: List<Any?>) {}

    fun bind(data: T, position: Int) {
        if (clickListener != null) {
            clickListener?.data = data
            clickListener?.position = position
        }
        if (longClickListener != null) {
            longClickListener?.data = data
            longClickListener?.position = position
        }
        onBind(data)
    }

    fun bindWithPayloads(data: T, position: Int, payloads: List<Any?>) {
        if (clickListener != null) {
            clickListener?.data = data
            clickListener?.position = position
        }
        if (longClickListener != null) {
            longClickListener?.data = data
            longClickListener?.position = position
        }
        onBindPayloads(data, payloads)
    }

    inner class ClickListener : View.OnClickListener {
        var data: T? = null
        var position: Int = 0
        override fun onClick(v: View) {
            if (adapter != null) {
                // data is set only by bind or bindWithPayloads, so a click before either has run
                // makes the !! throw.
                adapter?.dispatchItemClick(data!!, position)
            }
        }
    }

    inner class LongClickListener : View.OnLongClickListener {
        var data: T? = null
        var position: Int = 0
        override fun onLongClick(v: View): Boolean {
            if (adapter != null) {
                adapter?.dispatchItemLongClick(data!!, position)
            }
            // Returning true marks the long press as consumed, so no ordinary click is delivered
            // for it.
            return true
        }
    }
}
