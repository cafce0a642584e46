/*
 * Binds InventoryInfo rows into a choose list, showing each row's unit count and name. A check
 * image appears only on the row whose layout position equals selectedPosition.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.detail.InventoryInfo
import com.kotlin.goodscenter.R

class AdjustStockAdaper : BaseQuickAdapter<InventoryInfo, BaseViewHolder>(R.layout.item_adjust_choose_stock) {
    /**
     * -1 matches no row. After changing this, rows must be rebound, for example through a notify
     * call, before the check image moves.
     */
    var selectedPosition = -1 // 当前选中的位置

    override fun convert(helper: BaseViewHolder, item: InventoryInfo?) {
        helper.setText(R.id.tv_num,item?.unitNums)
        helper.setText(R.id.tv_stockname,item?.name)

        helper.setVisible(R.id.img_choose, selectedPosition == helper.layoutPosition)
    }

}
