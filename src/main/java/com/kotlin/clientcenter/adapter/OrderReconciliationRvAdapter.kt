/*
 * Binds order reconciliation rows, showing the time with staff, order amount, total amount, debit
 * amount and order number as given. It colours the order and total amounts by their sign.
 */
package com.kotlin.clientcenter.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.response.OrderReconciliationItem

/**
 * 页面描述：订单对账明细适配器
 */
class OrderReconciliationRvAdapter : BaseQuickAdapter<OrderReconciliationItem, BaseViewHolder>(R.layout.item_rv_order_reconciliation) {

    override fun convert(helper: BaseViewHolder, item: OrderReconciliationItem) {
        // parseDoubleOrZero serves only the sign checks, and the raw strings are what is
        // displayed. A value read as 0 or more uses a theme colour, while a negative one such as
        // "-12.5" turns that amount red.
        helper
                .setText(R.id.tvTimeAndStaff, "${item.createdAt} ${item.staffName}")
                .setText(R.id.tvReceivables, item.orderAmount)
                .setText(R.id.tvProceeds, item.totalAmount)
                .setText(R.id.tvDebt, item.debitAmount)
                .setText(R.id.tvNo, item.orderNo)
                .setTextColor(R.id.tvReceivables, if (item.orderAmount.parseDoubleOrZero() >= 0) mContext.resources.getColor(R.color.theme_color_text_vice_99) else Color.parseColor("#FFFF7F7F"))
                .setTextColor(R.id.tvProceeds, if (item.totalAmount.parseDoubleOrZero() >= 0) mContext.resources.getColor(R.color.theme_color_text_level_2_33) else Color.parseColor("#FFFF0000"))
    }

}
