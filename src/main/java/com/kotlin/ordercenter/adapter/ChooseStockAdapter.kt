/*
 * Shows StockBean names as a single-choice list. checkedPosition holds the index of the one row
 * that shows a check mark, and every row except the last shows a divider. The caller changes
 * checkedPosition and then refreshes the list so the mark moves.
 */
package com.kotlin.ordercenter.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.ordercenter.R

class ChooseStockAdapter : BaseQuickAdapter<StockBean,BaseViewHolder>(R.layout.item_choose_stock){

    /**
     * This is an index into data and starts at the first item.
     */
    var checkedPosition = 0

    override fun convert(helper: BaseViewHolder, item: StockBean?) {
        val itemView : View = helper.itemView
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        val imgCheck = itemView.findViewById<ImageView>(R.id.img_check)
        val split = itemView.findViewById<View>(R.id.spilt)
        tvName.text = item?.name
        val layoutPosition = helper.layoutPosition
        split.setVisibleOrGone(layoutPosition != data.size - 1)
        imgCheck.setVisibleOrGone(checkedPosition == layoutPosition)
    }

    fun getCheckedItem():StockBean {
        // data must be non-empty and checkedPosition must be within it, or List.get throws.
        return data[checkedPosition]
    }
}
