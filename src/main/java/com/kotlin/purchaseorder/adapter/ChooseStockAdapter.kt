/*
 * Binds stock entries to rows of a single-choice list. Each row shows the entry's name and hides
 * its divider on the last row. The check mark appears only on the row at selectedPosition, and
 * selectedItem reads the entry at that same index.
 */
package com.kotlin.purchaseorder.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.purchaseorder.R
import org.jetbrains.anko.find

class ChooseStockAdapter :
    BaseQuickAdapter<StockBean, BaseViewHolder>(R.layout.p_item_choose_stock) {

    /**
     * Starts at 0, so the first entry counts as selected until this changes. convert reads it only
     * when a row is bound, so rows must be rebound to show a new choice.
     */
    var selectedPosition = 0

    override fun convert(helper: BaseViewHolder, item: StockBean?) {
        val itemView = helper.itemView
        val tvName = itemView.find<TextView>(R.id.tv_name)
        val imgCheck = itemView.find<ImageView>(R.id.img_check)
        val spilt = itemView.find<View>(R.id.spilt)

        tvName.text = item?.name
        val position = helper.layoutPosition
        // The divider is hidden on the last row
        spilt.setVisibleOrGone(position != data.size - 1)

        imgCheck.setVisibleOrGone(selectedPosition == position)
    }
    inner class StockViewHolder(view: View)

    /**
     * Throws when the data is empty or selectedPosition is outside its range.
     */
    val selectedItem: StockBean
        get() = data[selectedPosition]
}
