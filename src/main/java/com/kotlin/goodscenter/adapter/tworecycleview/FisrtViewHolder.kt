/*
 * Binds one sort row: the name on the left, the value on the right, and a background that shows
 * whether the row is selected.
 */
package com.kotlin.goodscenter.adapter.tworecycleview

import android.view.View
import android.widget.TextView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.base.SimpleRecyclerAdapter
import com.kotlin.goodscenter.base.SimpleViewHolder
import com.kotlin.goodscenter.data.protocol.tworecycleview.SortBean

class FisrtViewHolder(itemView: View, adapter: SimpleRecyclerAdapter<SortBean>?) :
    SimpleViewHolder<SortBean>(itemView, adapter) {

    private val titleView: TextView
    private val valueView: TextView
    private val rootView: View

    override fun onBind(data: SortBean) {
        titleView.text = data.bigSortName

        // A missing value, or the literal text "null", shows as a blank so the row never prints
        // the word null.
        if (data.bigSortValue.isNullOrEmpty() || data.bigSortValue == "null"
        ) {
            valueView.text = ""
        } else {
            valueView.text = data.bigSortValue.toString()
        }
        // Both branches set the background because a recycled row would otherwise keep the colour
        // of the item it last showed.
        if (data.isSelected) {
            rootView.setBackgroundResource(R.color.theme_color_bg_select)
        } else {
            rootView.setBackgroundResource(R.color.white)
        }

    }

    init {
        titleView = itemView.findViewById(R.id.tv_left)
        valueView = itemView.findViewById(R.id.tv_right)
        rootView = itemView.findViewById(R.id.view_root)
    }
}
