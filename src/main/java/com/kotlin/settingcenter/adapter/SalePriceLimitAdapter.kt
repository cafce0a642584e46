/*
 * Lists price types by name and shows a check on the one whose priceTypeId equals
 * selectedPriceTypeId.
 */
package com.kotlin.settingcenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.settingcenter.R

class SalePriceLimitAdapter : BaseQuickAdapter<PriceTypeBean, BaseViewHolder>(R.layout.item_rv_price){

    var selectedPriceTypeId: Long? = null

    override fun convert(helper: BaseViewHolder, item: PriceTypeBean) {
        helper.setText(R.id.tvName, item.priceName)
        helper.setVisible(R.id.imgViewSelect, selectedPriceTypeId == item.priceTypeId)
        // Hides the divider under the last row. With three items, position 2 equals lastIndex 2,
        // so only that row has no divider.
        helper.setVisible(R.id.viewDivider, helper.layoutPosition != data.lastIndex)
    }
}
