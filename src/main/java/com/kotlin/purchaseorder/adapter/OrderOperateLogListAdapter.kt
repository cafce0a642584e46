/*
 * Fills each operation-log row with the operator, the action, and a time and a day taken from one
 * timestamp. It then rebuilds the row's detail lines and sizes the timeline line to the row's
 * height. The steps run in a fixed order: text fields, then detail views, then measuring, so the
 * measured height includes the details just added.
 */
package com.kotlin.purchaseorder.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DateUtils
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.order.OperationLogDetail
import com.kotlin.purchaseorder.data.protocol.order.OrderOperationLog

class OrderOperateLogListAdapter :
    BaseQuickAdapter<OrderOperationLog, BaseViewHolder>(R.layout.p_item_order_operate_log_list_item) {



    override fun convert(helper: BaseViewHolder, item: OrderOperationLog?) {
        helper.run {
            val timeView = itemView.findViewById<TextView>(R.id.time)
            val dayView = itemView.findViewById<TextView>(R.id.day)
            val heightView = itemView.findViewById<View>(R.id.lineHeight)
            val lineView = itemView.findViewById<RelativeLayout>(R.id.line)
            val operateName = itemView.findViewById<TextView>(R.id.operateName)
            val operatePersion = itemView.findViewById<TextView>(R.id.operatePersion)
            val operateDesc = itemView.findViewById<TextView>(R.id.operateDesc)
            val layoutOperate = itemView.findViewById<LinearLayout>(R.id.layoutOperate)
            val detail = itemView.findViewById<LinearLayout>(R.id.detail)
            //操作人,操作名称
            operatePersion.text = item?.who?:""
            operateName.text = item?.doWhat?:""
            //操作时间
            item?.`when`?.let {
                // The same timestamp string is read with dateTimePattern twice: here it is turned
                // into a short time, and below into a date for the day view.
                timeView.text = DateUtils.convertDatePattern(
                    it,
                    DateUtils.dateTimePattern,
                    DateUtils.shortTimePattern
                ).toString()
                dayView.text = DateUtils.convertDatePattern(
                    it,
                    DateUtils.dateTimePattern,
                    DateUtils.datePattern
                ).toString()
            }
            operateDesc.setVisibleOrGone(false)
            // The block is visible only if at least one detail has non-empty content; when details
            // is null, the filter yields null, isNullOrEmpty is true, and the block is hidden.
            detail.setVisibleOrGone(item?.details?.filter { !it.content.isNullOrEmpty() }.isNullOrEmpty().not())
            // Row views are reused, so old detail lines are cleared first; otherwise lines from
            // earlier items would pile up.
            detail.removeAllViews()
            item?.details?.filter { !it.content.isNullOrEmpty() }?.forEach {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.p_layout_item_operate_tv, detail, false) as TextView
                view.text = it.title + " : " + (it.content ?: "")
                detail.addView(view)
            }
            // Passing 0 for both specs means UNSPECIFIED, so measuredHeight is the row's natural
            // height with the detail lines added above.
            helper.itemView.measure(0, 0)
            lineView.layoutParams?.apply {
                this.height = helper.itemView.measuredHeight
            }
        }
    }
}
