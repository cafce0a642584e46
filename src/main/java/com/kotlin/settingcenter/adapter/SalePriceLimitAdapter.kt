package com.kotlin.settingcenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.settingcenter.R

class SalePriceLimitAdapter : BaseQuickAdapter<PriceTypeBean, BaseViewHolder>(R.layout.item_rv_price){

    /**
     * null means no selection; it matches only an item whose priceTypeId is also null.
     */
    var selectedPriceTypeId: Long? = null

    override fun C(helper: BaseViewHolder, item: PriceTypeBean) {
        helper.O(R.id.tvName, item.priceName)
        helper.S(R.id.imgViewSelect, selectedPriceTypeId == item.priceTypeId)
        // The divider flag is false only for the row whose layoutPosition equals data.lastIndex.
        helper.S(R.id.viewDivider, helper.layoutPosition != data.lastIndex)
    }
}
