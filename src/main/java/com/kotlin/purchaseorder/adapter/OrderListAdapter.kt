/*
 * Binds each purchase order summary into a list row. The row shows a customer and company title,
 * amount, goods-kind count, creation time, staff, order number, remark, payment label, a progress
 * label or stamp, and print count. Each optional text is cleared before it is filled, so a
 * recycled row never shows the previous order's value. The payment label depends on payStatus and
 * oweAmount. The progress display follows a fixed order of precedence: canceled, then finished,
 * then stock status. The print label treats null and zero the same way.
 */
package com.kotlin.purchaseorder.adapter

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
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.purchaseorder.R

/**
 * Starts with an empty list unless initial orders are passed.
 */
class OrderListAdapter(data: List<OrderBean> = arrayListOf()) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.s_item_order_list_item, data) {
    override fun convert(helper: BaseViewHolder, item: OrderBean) {
        with(helper) {
            with(itemView) {
                val companyMessage = findViewById<TextView>(R.id.company_message)
                val outStockStatus = findViewById<TextView>(R.id.outstockStatus)
                val orderStatus = findViewById<TextView>(R.id.orderStatus)
                val layoutStatus = findViewById<RelativeLayout>(R.id.layout_status)
                val goodsTag = findViewById<TextView>(R.id.goodsTag)
                val goodsKindTv = findViewById<TextView>(R.id.goodsKind)
                val amountTag = findViewById<TextView>(R.id.amountTag)
                val orderAmount = findViewById<TextView>(R.id.orderAmount)
                val orderStatusTv = findViewById<TextView>(R.id.payStatus)
                val centerOrderMessage = findViewById<LinearLayout>(R.id.center_order_message)
                val remarkTv = findViewById<TextView>(R.id.remarkTv)
                val tvPrintTimes = findViewById<TextView>(R.id.tvPrintTimes)

                val orderNumberTv = findViewById<TextView>(R.id.orderNumber)
                val staffNameTv = findViewById<TextView>(R.id.staffName)
                val createdAtTv = findViewById<TextView>(R.id.createdAt)

                val rl = findViewById<RelativeLayout>(R.id.orderNumLayout)
                //客户名称-公司名称
                companyMessage.text = ""
                // Joins as "A-B" only when the company name is non-empty; with company missing it
                // shows just the client name, and with no business object the title stays cleared.
                item.business?.also {
                    val clientNameStr = it.clientName?: ""
                    val companyName = it.companyName?: ""
                    val wholeStr = if (companyName.isNotEmpty()) {
                        "${clientNameStr}-${companyName}"
                    } else clientNameStr
                    companyMessage.text = "$wholeStr"
                }
                orderAmount.text = ""
                item.orderAmount?.also {
                    orderAmount.text = it.stringToPlainString()
                }
                goodsKindTv.text = ""
                item.goodsKind?.also {
                    // Converted with toLong so the count appears as a whole number.
                    goodsKindTv.text = "${it.toLong()}"
                }
                createdAtTv.text = ""
                item.createdAt?.also {
                    createdAtTv.text = "$it"
                }
                staffNameTv.text = ""
                item.staffName?.also {
                    staffNameTv.text = "$it"
                }
                orderNumberTv.text = ""
                item.orderNumber?.also {
                    orderNumberTv.text = "$it"
                }
                // Visibility comes from the remark being non-empty, so a null remark hides the
                // view even though its text is not reset.
                remarkTv.setVisibleOrGone(!TextUtils.isEmpty(item.remark))
                //订单备注
                item.remark?.also {
                    remarkTv.text = "$it"
                }
                //付款状态
                if (item.payStatus == PayStatus.paid.key) {   //已付款
                    // A paid order shows a green paid label and ignores any owed amount.
                    orderStatusTv.text = "（已付款）"
                    orderStatusTv.setTextColor(context.resources.getColor(R.color.theme_color_text_FF18AA00))
                } else {
                    // An unpaid order with a non-empty oweAmount shows it in red, for example
                    // "（欠12.5）"; with no owed amount the label is blanked.
                    if (!TextUtils.isEmpty(item.oweAmount)) {
                        val oweAmount = item.oweAmount?.stringToPlainString() ?: "0"
                        orderStatusTv.text = "（欠${oweAmount}）"
                        orderStatusTv.setTextColor(context.resources.getColor(R.color.theme_color_text_FFF40000))
                    } else {
                        orderStatusTv.text = ""
                    }
                }

                //订单进行状态
                if (item.orderStatus == OrderStatus.canceled.key) {//已取消
                    // Canceled wins over every other state: grey text and the top stamp is
                    // removed.
                    orderStatus.text = "已取消"
                    outStockStatus.setDrawables(top = null)
                    orderStatus.setTextColor(context.resources.getColor(R.color.theme_color_text_vice_99))
                } else if (item.orderStatus == OrderStatus.finished.key) {
                    // A finished order shows only the image_ywc stamp, whatever its stock status.
                    orderStatus.text = ""
                    outStockStatus.setDrawableResources(
                        topResourcesId = R.drawable.image_ywc
                    )
                } else if (item.stockStatus == StockStatus.unstocked.key) {
                    // Only reached for orders that are neither canceled nor finished; unstocked
                    // shows a blue 待入库 label with no stamp.
                    orderStatus.text = "待入库"
                    outStockStatus.setDrawables(top = null)
                    orderStatus.setTextColor(context.resources.getColor(R.color.theme_color_main_blue_7F2E5DDF))
                } else if (item.stockStatus == StockStatus.stocked.key) {
                    // Stocked shows the image_yrk stamp instead of text.
                    orderStatus.text = ""
                    outStockStatus.setDrawableResources(topResourcesId = R.drawable.image_yrk)
                } else {
                    // Any other stock status leaves neither label nor stamp.
                    orderStatus.text = ""
                    outStockStatus.setDrawables(top = null)
                }

                // A non-zero count shows grey text, for example 3 gives "已打印3次"; zero and null
                // both show an orange 未打印.
                if (item.printTimes != null) {
                    if (item.printTimes?.toInt() != 0) {
                        setText(R.id.tvPrintTimes, "已打印" + item.printTimes + "次")
                        setTextColor(
                            R.id.tvPrintTimes,
                            context.resources.getColor(R.color.theme_color_text_vice_99)
                        )
                    } else {
                        setText(R.id.tvPrintTimes, "未打印")
                        setTextColor(
                            R.id.tvPrintTimes,
                            context.resources.getColor(R.color.theme_color_main_orange_9416)
                        )
                    }
                } else {
                    setText(R.id.tvPrintTimes, "未打印")
                    setTextColor(
                        R.id.tvPrintTimes,
                        context.resources.getColor(R.color.theme_color_main_orange_9416)
                    )
                }
            }
        }
    }
}
