/*
 * Binds each logistics record into a row showing its logistics code and shipper name, with a copy
 * button.
 */
package com.kotlin.ordercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.ui.create.scan.stock.result.LogisticsInfo
import com.kotlin.ordercenter.R

class OrderLogisticsAdapter :
    BaseQuickAdapter<LogisticsInfo, BaseViewHolder>(R.layout.item_rv_order_logistics) {
    override fun convert(helper: BaseViewHolder, item: LogisticsInfo) {
        // Registers the copy button so its clicks reach the adapter's item-child click listener.
        helper.addOnClickListener(R.id.tvCopy)
        helper.setText(R.id.tvLogisticsNum, item.logisticsCode)
        helper.setText(R.id.tvLogisticsCompany, item.shipperName)

    }

}
