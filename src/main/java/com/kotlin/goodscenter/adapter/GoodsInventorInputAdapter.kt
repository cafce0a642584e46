/*
 * Binds each Sku into a row whose root view is a GoodsSkuInputItemView, which must be true or the
 * cast throws. convert takes that view's own bean, puts the Sku into its data, and hands it back
 * to updateView.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.weiget.unit.GoodsSkuInputItemView

class GoodsInventorInputAdapter :
    BaseQuickAdapter<Sku,BaseViewHolder>(R.layout.layout_sku_input_edit_item) {

    override fun convert(helper: BaseViewHolder?, item: Sku?) {
        val itemView = helper?.itemView as GoodsSkuInputItemView
        var itemData = itemView.getItemBean()
        itemData?.data = item
        itemView.updateView(itemData)

    }
}
