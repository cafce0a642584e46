/*
 * Binds OrderBean entries into order list rows: an optional multi-select checkbox, the
 * client/company label, amount, goods kinds, creation time, creator, order number, remark, payment
 * state, an order/stock status label or badge, and the print count. Each text field is cleared
 * before it is filled from a nullable property, so a recycled row never shows another order's
 * value. The status sections are decided in priority order: paid before owed, and canceled before
 * finished before stock state. One showCheckBox flag covers every row.
 */
package com.kotlin.ordercenter.adapter

import android.text.TextUtils
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderStatus
import com.kotlin.base.data.protocol.order.PayStatus
import com.kotlin.base.data.protocol.order.StockStatus
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.ordercenter.R

/**
 * @desc   : 订单列表
 */
class OrderListAdapter(data: MutableList<OrderBean> = mutableListOf()) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.c_item_order_list_item, data) {

    /**
     * Read by every call to convert; rows already on screen only reflect a change after the
     * adapter is notified.
     */
    var showCheckBox = false // 是否显示多选框。

    override fun convert(helper: BaseViewHolder, item: OrderBean) {
        helper.run {
            val itemCheckout: CheckBox
            val companyMessage: TextView
            val outstockStatus: TextView
            val orderStatus: TextView
            val layoutStatus: RelativeLayout
            val goodsTag: TextView
            val goodsKind: TextView
            val amountTag: TextView
            val orderAmount: TextView
            val payStatus: TextView
            val center_order_message: LinearLayout
            val remark: TextView
            val tvPrintTimes: TextView
            val orderNumber: TextView
            val staffName: TextView
            val createdAt: TextView
            val orderNumLayout: RelativeLayout

            itemView.run {
                // This checkbox id is resolved from com.kotlin.elritor.R, not this module's R.
                itemCheckout = findViewById(com.kotlin.elritor.R.id.itemCheckout)
                companyMessage = findViewById(R.id.company_message)
                outstockStatus = findViewById(R.id.outstockStatus)
                orderStatus = findViewById(R.id.orderStatus)
                layoutStatus = findViewById(R.id.layout_status)
                goodsTag = findViewById(R.id.goodsTag)
                goodsKind = findViewById(R.id.goodsKind)
                amountTag = findViewById(R.id.amountTag)
                orderAmount = findViewById(R.id.orderAmount)
                payStatus = findViewById(R.id.payStatus)
                center_order_message = findViewById(R.id.center_order_message)
                remark = findViewById(R.id.remarkTv)
                tvPrintTimes = findViewById(R.id.tvPrintTimes)
                orderNumber = findViewById(R.id.orderNumber)
                staffName = findViewById(R.id.staffName)
                createdAt = findViewById(R.id.createdAt)
                orderNumLayout = findViewById(R.id.orderNumLayout)
            }

            /**
             * 多选框
             */
            setGone(R.id.itemCheckout, showCheckBox)
            // The checkbox, shown only in multi-select, shows item.isCheck.
            itemCheckout.isChecked = item.isCheck



            /**
             * 设置客户公司名称部分
             */
            companyMessage.text = ""
            // Joins the client and company names with a dash, e.g. "Client-Co"; with an empty
            // company name only the client name is shown.
            item.business?.let {
                val clientName = it.clientName ?: ""
                val companyName = it.companyName ?: ""
                companyMessage.text =
                    if (companyName.isNotEmpty()) "$clientName-${companyName}" else clientName
            }

            /**
             * 订单金额
             */
            orderAmount.text = ""
            item.orderAmount?.let {
                orderAmount.text = it.stringToPlainString()
            }

            /**
             * 货品种类
             */
            goodsKind.text = ""
            item.goodsKind?.let {
                // The value is shown through toLong, so it is displayed as a whole number.
                goodsKind.text = it.toLong().toString()
            }

            /**
             * 制单时间
             */
            createdAt.text = ""
            item.createdAt?.let {
                createdAt.text = it
            }

            /**
             * 制单人
             */
            staffName.text = ""
            item.staffName?.let {
                staffName.text = it
            }

            /**
             * 订单编号
             */
            orderNumber.text = ""
            item.orderNumber?.let {
                orderNumber.text = it
            }

            /**
             * 备注
             */
            remark.setVisibleOrGone(!TextUtils.isEmpty(item.remark))
            // Visibility uses TextUtils.isEmpty, which covers both null and "". Text is only set
            // when remark is non-null, and a null remark leaves the view hidden.
            item.remark?.let {
                remark.text = it
            }

            /**
             * 收款、欠款
             */
            if (item.payStatus == PayStatus.paid.key) {
                // Paid is checked first, so a paid order never shows an owed amount, even if
                // oweAmount is set.
                payStatus.text = "（已收款）"
                payStatus.setTextColor(mContext.resources.getColor(R.color.theme_color_text_FF18AA00))
            } else if (!TextUtils.isEmpty(item.oweAmount)) {
                val oweAmount = item.oweAmount.let { it?.stringToPlainString() ?: "0" }
                payStatus.text = "（欠$oweAmount）"
                payStatus.setTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))
            } else {
                // Unpaid with no owed amount shows nothing, clearing any text left from a recycled
                // row.
                payStatus.text = ""
            }

            /**
             * 列表显示出库待发货状态处理逻辑
             *
             * 1：取消状态特殊处理
             * 2：完成状态隐藏已出库
             * 3：未完成展示出库状态。
             */
            if (item.orderStatus == OrderStatus.canceled.key) {
                /**
                 * 取消优先级最高
                 */
                orderStatus.text = "已取消"
                // A canceled order shows a grey "已取消" label and clears the top drawable, whatever
                // its stock status.
                outstockStatus.setDrawableResources(topResourcesId = null)
                orderStatus.setTextColor(mContext.resources.getColor(R.color.theme_color_text_vice_99))
            } else if (item.orderStatus == OrderStatus.finished.key) {
                orderStatus.text = ""
                // A finished order shows no text, only the image_ywc drawable on outstockStatus.
                outstockStatus.setDrawableResources(topResourcesId = R.drawable.image_ywc)
            } else {
                /**
                 * 未完成，有出库状态，显示出库状态
                 */
                if (item.stockStatus == StockStatus.unstocked.key) {
                    // An unfinished order that has not left stock shows an orange "待出库" label with
                    // no drawable.
                    orderStatus.text = "待出库"
                    outstockStatus.setDrawableResources(topResourcesId = null)
                    orderStatus.setTextColor(mContext.resources.getColor(R.color.theme_color_main_orange_770F))
                } else if (item.stockStatus == StockStatus.stocked.key) {
                    orderStatus.text = ""
                    // A stocked, unfinished order shows the image_yck drawable and no text.
                    outstockStatus.setDrawableResources(topResourcesId = R.drawable.image_yck)
                } else {
                    // Any other stock status clears both the text and the drawable.
                    orderStatus.text = ""
                    outstockStatus.setDrawableResources(topResourcesId = null)
                }
            }
            /**
             * 打印状态
             */
            if (!(item.printTimes == null || item.printTimes == 0)) {
                // A non-zero count, e.g. 2, shows "已打印2次" in grey.
                setText(R.id.tvPrintTimes, "已打印" + item.printTimes.toString() + "次")
                setTextColor(
                    R.id.tvPrintTimes,
                    mContext.resources.getColor(R.color.theme_color_text_vice_99)
                )

            } else {
                // A null or zero count shows "未打印" in orange.
                setText(R.id.tvPrintTimes, "未打印")
                setTextColor(
                    R.id.tvPrintTimes,
                    mContext.resources.getColor(R.color.theme_color_main_orange_9416)
                )
            }

        }
    }

}
