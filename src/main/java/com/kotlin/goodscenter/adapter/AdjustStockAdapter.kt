/*
 * Binds each InventoryInfo into a CommonTextItemView row, with the name as the left label and
 * unitNums as the right text. The row and its right edit view are enabled on each bind.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.detail.InventoryInfo
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.goodscenter.R

class AdjustStockAdapter : BaseQuickAdapter<InventoryInfo, BaseViewHolder>(R.layout.item_adjust_stock) {
    var callback:((InventoryInfo)->Unit) = { }

    override fun convert(helper: BaseViewHolder, item: InventoryInfo?) {
        val itemSing = helper.itemView.findViewById<CommonTextItemView>(R.id.itemSing)
        itemSing.setLeftLabText(item?.name)
        itemSing.setRightText(item?.unitNums)
        // This is set on every bind, so a recycled row is enabled whatever state it held before.
        itemSing.isEnabled = true
        itemSing.getRightEditView()?.isEnabled = true

    }

}
