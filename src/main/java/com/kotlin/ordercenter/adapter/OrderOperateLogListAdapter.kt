/*
 * Fills one operation-log row from an OrderOperationLog: who acted, what was done, and the time
 * and day split out of the same `when` string. Each detail entry with non-empty content becomes
 * its own inflated text line, and the detail box is hidden when there are none. Once the content
 * is set, the row is measured and the `line` layout is stretched to the row's height, so that step
 * must stay last.
 */
package com.kotlin.ordercenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DateUtils
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.order.OrderOperationLog

class OrderOperateLogListAdapter : BaseQuickAdapter<OrderOperationLog, BaseViewHolder>(R.layout.item_order_operate_log_list_item){

    override fun convert(helper: BaseViewHolder, item: OrderOperationLog?) {
        val view: View = helper.itemView
        val tvTime: TextView = view.findViewById(R.id.time)
        val tvDay: TextView = view.findViewById(R.id.day)
        val vlineHeight: View = view.findViewById(R.id.lineHeight)
        val line: RelativeLayout = view.findViewById(R.id.line)
        val tvOperateName: TextView = view.findViewById(R.id.operateName)
        val tvOperatePeople: TextView = view.findViewById(R.id.operatePersion)
        val tvOperateDescription: TextView = view.findViewById(R.id.operateDesc)
        val detailLayout: LinearLayout = view.findViewById(R.id.layoutOperate)
        val layoutDescription: LinearLayout = view.findViewById(R.id.detail)
        // A null item or null field shows an empty string instead of leaving the recycled row's
        // old text.
        val who = item?.who ?: ""
        tvOperatePeople.text = who
        val doWhat = item?.doWhat ?: ""
        tvOperateName.text = doWhat
        // The same `when` string is parsed twice with dateTimePattern: once into shortTimePattern
        // for the time label, once into datePattern for the day label.
        item?.`when`?.let {
            tvTime.text = String.format("%s", DateUtils.convertDatePattern(it, DateUtils.dateTimePattern, DateUtils.shortTimePattern))
            tvDay.text = String.format("%s", DateUtils.convertDatePattern(it, DateUtils.dateTimePattern, DateUtils.datePattern))
        }
        // This is true only when details is non-null and at least one entry has non-empty content;
        // a null list and a list of blank entries both hide the box.
        layoutDescription.setVisibleOrGone(!(item?.details?.filter {
            !it.content.isNullOrEmpty()
        }.isNullOrEmpty()))
        // Rows are recycled, so text views added for an earlier item must be cleared before this
        // item's details are added.
        layoutDescription.removeAllViews()
        item?.details?.filter {
            !it.content.isNullOrEmpty()
        }?.forEach {
            val tv = LayoutInflater.from(mContext).inflate(R.layout.layout_item_operate_tv, layoutDescription, false) as TextView
            val detail = it
            // A detail titled "Note" with content "ok" shows as "Note : ok".
            tv.text = String.format("%s : %s", detail.title, detail.content ?: "")
            layoutDescription.addView(tv)
        }
        // Both measure specs of 0 are UNSPECIFIED, so the row reports its natural height,
        // including the detail lines just added.
        helper.itemView?.measure(0, 0)
        line.layoutParams?.let { lp ->
            lp.height = helper.itemView.measuredHeight
        }
    }
}
