/*
 * Lists shipping companies by name and shows a check mark on the one whose code equals
 * selectedShipperCode.
 */
package com.kotlin.ordercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.ui.create.scan.stock.result.Shipper
import com.kotlin.ordercenter.R

/**
 * 描述	   ${物流公司列表};
 */
class SelectLogisticsAdapter : BaseQuickAdapter<Shipper, BaseViewHolder>(R.layout.item_rv_select_logistics_company) {

    /**
     * When this changes, the list must be refreshed for the marks to move.
     */
    var selectedShipperCode = ""

    override fun convert(helper: BaseViewHolder, item: Shipper) {

        helper.setText(R.id.tvName, item.shipperName)
        // At most one row is marked when codes are unique.
        helper.setVisible(R.id.imgViewSelect, item.shipperCode == selectedShipperCode)
    }

}
