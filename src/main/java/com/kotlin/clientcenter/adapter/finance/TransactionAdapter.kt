/*
 * Binds an order row: number, kind count, amount, a payment note and a status label. Payment is
 * checked before debt, and the cancel and finish states are checked before the stock states. The
 * first matching rule decides each label, and a row matching none of them gets empty text.
 */
package com.kotlin.clientcenter.adapter.finance

import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderStatus
import com.kotlin.base.data.protocol.order.PayStatus
import com.kotlin.base.data.protocol.order.StockStatus
import com.kotlin.clientcenter.R

/**
 * data defaults to a new empty list, so the adapter can be created without rows.
 */
class TransactionAdapter(data: MutableList<OrderBean> = mutableListOf()) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.c_item_transtions_list_item, data) {

    override fun convert(helper: BaseViewHolder, item: OrderBean?) {
        with(helper.itemView) {
            val orderNumber = findViewById<TextView>(R.id.orderNumber)
            val orderStatus = findViewById<TextView>(R.id.orderStatus)
            val layoutStatus = findViewById<RelativeLayout>(R.id.layout_status)
            val goodsTag = findViewById<TextView>(R.id.goodsTag)
            val goodsKind = findViewById<TextView>(R.id.goodsKind)
            val amountTag = findViewById<TextView>(R.id.amountTag)
            val orderAmount = findViewById<TextView>(R.id.orderAmount)
            val payStatus = findViewById<TextView>(R.id.payStatus)
            val orderMessage = findViewById<LinearLayout>(R.id.center_order_message)
            // Inside apply, unqualified names such as orderAmount resolve to the local TextViews,
            // while this.orderAmount and the like read the order's own fields.
            item?.apply {
                this.orderAmount?.let {
                    orderAmount.text = it
                }
                this.goodsKind?.let {
                    goodsKind.text = it.toString()
                }
                this.orderNumber?.let {
                    orderNumber.text = it
                }
            }
            //支付状态
            if (item?.payStatus == PayStatus.paid.key)
                payStatus.apply {
                    text = "（已付款）"
                    setTextColor(mContext.resources.getColor(R.color.theme_color_text_FF18AA00))
                }
            else if (!TextUtils.isEmpty(item?.oweAmount)) {
                payStatus.apply {
                    text = "（欠${item?.oweAmount ?: "0"}）"
                    setTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))
                }
            } else payStatus.text = ""
            // Order status outranks stock status. A finished order that is still unstocked shows
            // 已完成, and stock status is consulted only when the order is neither canceled nor
            // finished.
            if (item?.orderStatus == OrderStatus.canceled.key) {
                orderStatus.apply {
                    text = "已取消"
                }

            } else if (item?.orderStatus == OrderStatus.finished.key) {
                orderStatus.apply {
                    text = "已完成"
                }

            } else if (item?.stockStatus == StockStatus.unstocked.key) {
                orderStatus.apply {
                    text = "待出库"
                }
            } else if (item?.stockStatus == StockStatus.stocked.key) {
                orderStatus.apply {
                    text = "已出库"
                }
            } else orderStatus.text = ""
        }

    }

}
