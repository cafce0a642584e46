/*
 * Lists price types for choosing an underlined price, with a check on the row whose id matches
 * selectedPriceTypeId.
 */
package com.kotlin.settingcenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.settingcenter.R

class StoreChooseUnderlinedPriceAdapter : BaseQuickAdapter<PriceTypeBean, BaseViewHolder>(R.layout.item_choose_underlined_price){
    /**
     * Starting at -1 leaves every row unchecked unless some item's priceTypeId is -1.
     */
    var selectedPriceTypeId: Long? = -1L

    override fun convert(helper: BaseViewHolder, item: PriceTypeBean) {
        helper.setText(R.id.tvName, item.priceName)
        helper.setVisible(R.id.imgViewSelect, item.priceTypeId == selectedPriceTypeId)
    }
}
