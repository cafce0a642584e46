/*
 * Binds each DebitReceiptPaymentBean to one row of a timeline-style log. It shows the amount
 * converted from cents, picks the row label and description by tradeType, and splits updatedAt
 * into a time line and a date line. It then measures the row and sets the timeline bar's height to
 * match.
 */
package com.kotlin.ordercenter.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DateUtils
import com.kotlin.business.data.finance.base.DebitReceiptPaymentBean
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.ordercenter.R

/**
 * Money Operatelog adapter
 */
class CashierLogListAdapter: BaseQuickAdapter<DebitReceiptPaymentBean, BaseViewHolder>(R.layout.item_order_operate_log_list_item) {

    override fun convert(helper: BaseViewHolder, item: DebitReceiptPaymentBean?) {
        val view:View = helper.itemView
        val tvTime = view.findViewById<TextView>(R.id.time)
        val tvDay = view.findViewById<TextView>(R.id.day)
        val mLineHeight = view.findViewById<View>(R.id.lineHeight)
        val line = view.findViewById<RelativeLayout>(R.id.line)
        val tvOperateName = view.findViewById<TextView>(R.id.operateName)
        val tvOperatePersion = view.findViewById<TextView>(R.id.operatePersion)
        val tvOperaTedesc = view.findViewById<TextView>(R.id.operateDesc)
        val mLayoutOperate = view.findViewById<LinearLayout>(R.id.layoutOperate)
        val detail = view.findViewById<LinearLayout>(R.id.detail)

        // amount is stored in cents
        var totalAmount: Double? = item?.totalAmount?.toDouble()?.div(100)
        // The Double is written with its plain toString, so a totalAmount of 1250 reaches
        // setPlainPriceText as "12.5".
        tvOperateName.setPlainPriceText(totalAmount.toString())

        // Trade types 10, 11 and 14 get a fixed label in place of the staff and ledger text, and
        // their description line is hidden. Every other type, including a null item, shows staff,
        // ledger and receipt number.
        if(10L == item?.tradeType || 11L == item?.tradeType || 14L == item?.tradeType){
            // The outer check guarantees that exactly one branch below matches.
            when(item?.tradeType){
                10L, 14L -> {
                    tvOperatePersion.setText("退回余额")
                }
                11L -> {
                    tvOperatePersion.setText("余额支付")
                }
            }
            tvOperaTedesc.setVisibleOrGone(false)
        }else{
            // Missing names become empty strings, so a row with neither name shows just "-".
            tvOperatePersion.setText((item?.staffName?:"")+"-"+(item?.ledgerName?:""))
            tvOperaTedesc.setText(item?.receiptNo.toString())
            tvOperaTedesc.setVisibleOrGone(true)
        }

        val mUpDataAt = item?.updatedAt
        // The same updatedAt is reformatted twice, from dateTimePattern into a short time and into
        // a date. When it is null, both views are cleared so a recycled row does not keep the
        // previous item's text.
        if (mUpDataAt != null) {
            val time: String = (DateUtils.convertDatePattern(
                mUpDataAt,
                DateUtils.dateTimePattern,
                DateUtils.shortTimePattern
            )).toString()

            val Day: String = (DateUtils.convertDatePattern(
                mUpDataAt,
                DateUtils.dateTimePattern,
                DateUtils.datePattern
            )).toString()
            tvTime.setText(time)
            tvDay.setText(Day)
        } else {
            tvTime.setText("")
            tvDay.setText("")
        }


        // This list never shows the detail section.
        detail.setVisibleOrGone(false)

        // stretch the timeline to the measured item height
        with(helper.itemView) {
            // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the row's natural
            // content height. That value is written straight into the line's existing layout
            // params.
            this.measure(0, 0)
            val lineParams: ViewGroup.LayoutParams? = line.layoutParams
            if (null != lineParams) lineParams.apply {
                this.height = this@with.measuredHeight
            }
        }

    }

}
