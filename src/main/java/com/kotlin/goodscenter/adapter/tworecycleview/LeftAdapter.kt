/*
 * Keeps one highlighted entry in the left category column; selectItem moves isSelected from the
 * remembered index to the tapped one and redraws both rows.
 */
package com.kotlin.goodscenter.adapter.tworecycleview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.base.SimpleRecyclerAdapter
import com.kotlin.goodscenter.base.SimpleViewHolder
import com.kotlin.goodscenter.data.protocol.tworecycleview.SortBean

class LeftAdapter : SimpleRecyclerAdapter<SortBean>() {
    /**
     * Starts at 0, so the first selectItem call clears row 0 whether or not it was selected.
     */
    private var selectedPosition = 0


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder<SortBean> {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_item_search_sort_left, parent, false)
        return LeftViewHolder(view, this)
    }

    /**
     * Reselecting the current index ends with it selected, because the clear runs before the set.
     */
    fun selectItem(position: Int) {
        items[selectedPosition]?.isSelected = false
        notifyItemChanged(selectedPosition)
        items[position].isSelected = true
        notifyItemChanged(position)
        selectedPosition = position

    }
}
