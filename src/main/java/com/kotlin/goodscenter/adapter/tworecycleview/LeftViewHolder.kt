/*
 * Draws one left-column category, switching its indicator bar, background and text colour by
 * isSelected.
 */
package com.kotlin.goodscenter.adapter.tworecycleview

import android.view.View
import android.widget.TextView
import com.kotlin.base.common.BaseApplication
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.base.SimpleRecyclerAdapter
import com.kotlin.goodscenter.base.SimpleViewHolder
import com.kotlin.goodscenter.data.protocol.tworecycleview.SortBean

class LeftViewHolder(itemView: View, adapter: SimpleRecyclerAdapter<SortBean>?) :
    SimpleViewHolder<SortBean>(itemView, adapter) {

    private val titleView: TextView
    private val indicatorView: View

    override fun onBind(data: SortBean) {
        titleView.text = data.bigSortName
        // Each branch sets visibility, background and text colour together, so a recycled row
        // never keeps part of the previous item's state.
        if (data.isSelected) {
            indicatorView.visibility = View.VISIBLE
            titleView.setBackgroundResource(R.color.color_f5f5f5)
            // Colours are read through the application context rather than the item view's
            // context.
            titleView.setTextColor(BaseApplication.context.resources.getColor(R.color.theme_color_text_level_1_19))
        } else {
            indicatorView.visibility = View.GONE
            titleView.setBackgroundResource(R.color.white)
            titleView.setTextColor(BaseApplication.context.resources.getColor(R.color.theme_color_text_vice_99))
        }

    }

    /**
     * Views are looked up once per holder and reused on each bind.
     */
    init {
        titleView = itemView.findViewById(R.id.tv_left)
        indicatorView = itemView.findViewById(R.id.view)
    }
}
