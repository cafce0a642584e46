/*
 * Binds one cashier log row per DebitReceiptPaymentBean. Each row shows the amount, a payer label
 * chosen by trade type, an optional payment number, and the time and date taken from updatedAt.
 * The detail block is always hidden. The row is then measured so that the line view's height
 * matches the row's natural height.
 */
package com.kotlin.purchaseorder.adapter

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DateUtils
import com.kotlin.business.data.finance.base.DebitReceiptPaymentBean
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.purchaseorder.R

/**
 * 收银记录
 */
class CashierLogListAdapter() : BaseQuickAdapter<DebitReceiptPaymentBean, BaseViewHolder>(R.layout.p_item_order_operate_log_list_item) {

    override fun convert(helper: BaseViewHolder, item: DebitReceiptPaymentBean?) {
        val v = helper.itemView
        val mTime = v.findViewById<TextView>(R.id.time)
        val mDay = v.findViewById<TextView>(R.id.day)
        val lineHeight = v.findViewById<View>(R.id.lineHeight)
        val line = v.findViewById<RelativeLayout>(R.id.line)
        val operateName = v.findViewById<TextView>(R.id.operateName)
        val operatePersion = v.findViewById<TextView>(R.id.operatePersion)
        val operateDesc = v.findViewById<TextView>(R.id.operateDesc)
        val layoutOperate = v.findViewById<LinearLayout>(R.id.layoutOperate)
        val detail = v.findViewById<LinearLayout>(R.id.detail)

        // totalAmount is divided by 100 before display, so 1250 gives "12.5".
        operateName.setPlainPriceText(item?.totalAmount?.toDouble()?.div(100).toString())
        operatePersion.text = item?.ledgerName ?: ""

        // Types 12, 13 and 15 replace the ledger name with a fixed label and hide the description.
        // Types 13 and 15 share the same label.
        when (item?.tradeType) {
            12L -> {
                operatePersion.text = "余额支付"
                operateDesc.setVisibleOrGone(false)
            }
            15L -> {
                operatePersion.text = "退回余额"
                operateDesc.setVisibleOrGone(false)
            }
            13L -> {
                operatePersion.text = "退回余额"
                operateDesc.setVisibleOrGone(false)
            }
            else -> {
                // Other types join the staff and ledger names with "-", so a missing staff name
                // leaves the text starting with "-".
                operatePersion.text = "${item?.staffName ?: ""}-${item?.ledgerName ?: ""}"
                operateDesc.text = item?.paymentNo ?: ""
                operateDesc.setVisibleOrGone(true)
            }
        }

        // Without updatedAt, the time and day texts are cleared.
        mTime.text = ""
        mDay.text = ""
        item?.updatedAt?.let {
            with(DateUtils) {
                mTime.text = convertDatePattern(it, dateTimePattern, shortTimePattern).toString()
                mDay.text = convertDatePattern(it, dateTimePattern, datePattern).toString()
            }
        }

        detail.setVisibleOrGone(false)
        // 初始化行高
        helper.itemView.measure(0, 0)
        // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the row's unconstrained
        // height. That height is written into the line's existing layout params.
        line.layoutParams?.apply {
            height = helper.itemView.measuredHeight
        }
    }
}
