/*
 * Binds one order row in a transaction detail list. It shows the number, the total, the product
 * kinds, a payment label and a status text. The payment label and the status text are each picked
 * by ordered checks, so the first matching condition wins. Number, total and kinds are written
 * only when present, so a null field leaves whatever text the view already had.
 */
package com.kotlin.suppliercenter.adapter.finance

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
import com.kotlin.suppliercenter.R

/**
 * 交易明细
 **/
class TransactionAdapter(data: List<OrderBean> = arrayListOf()) : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.s_item_transtions_list_item, data) {

    /**
     * Several views are looked up here, but only orderNumber, orderStatus, goodsKind, orderAmount
     * and payStatus are written.
     */
    override fun convert(helper: BaseViewHolder, item: OrderBean?) {
        helper.itemView.apply {
            val orderNumber = findViewById<TextView>(R.id.orderNumber)
            val orderStatus = findViewById<TextView>(R.id.orderStatus)
            val layoutStatus = findViewById<RelativeLayout>(R.id.layout_status)
            val goodsTag = findViewById<TextView>(R.id.goodsTag)//商品件数
            val goodsKind = findViewById<TextView>(R.id.goodsKind)//商品种数
            val amountTag = findViewById<TextView>(R.id.amountTag)//订单总金额
            val orderAmount = findViewById<TextView>(R.id.orderAmount)//订单总金额
            val payStatus = findViewById<TextView>(R.id.payStatus)//收款状态

            //设置订单信息
            val centerMessage = findViewById<LinearLayout>(R.id.center_order_message)
            item?.orderAmount?.let { orderAmount.text = it }
            item?.goodsKind?.let {
                // goodsKind is shown as a whole number with no decimal part.
                goodsKind.text = it.toLong().toString()
            }
            item?.orderNumber?.let { orderNumber.text = it }
            // The paid status wins over any owed amount. If the order is unpaid and oweAmount is
            // empty, the payStatus text is cleared.
            if (item?.payStatus == PayStatus.paid.key) {
                payStatus.text = "（已收款）"
                payStatus.setTextColor(mContext.resources.getColor(R.color.theme_color_text_FF18AA00))
            } else if (TextUtils.isEmpty(item?.oweAmount).not()) {
                // This branch runs only when oweAmount is non-empty, so the "0" fallback is not
                // reached here. For example, "25.5" is shown as "（欠25.5）" in the red owed color.
                val oweAmount = "（欠${item?.oweAmount?:"0"}）"
                payStatus.text = oweAmount
                payStatus.setTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))
            } else {
                payStatus.text = ""
            }
            //订单状态
            if (item?.orderStatus == OrderStatus.canceled.key) {
                orderStatus.text = "已取消"
            } else if (item?.orderStatus == OrderStatus.finished.key) {
                orderStatus.text = "已完成"
            } else if (item?.stockStatus == StockStatus.unstocked.key) {
                orderStatus.text = "待出库"
            } else if (item?.stockStatus == StockStatus.stocked.key) {
                orderStatus.text = "已出库"
            } else {
                orderStatus.text = ""
            }
        }

    }
}
