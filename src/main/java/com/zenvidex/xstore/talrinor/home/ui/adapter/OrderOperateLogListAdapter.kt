/*
 * Binds one operation-log row: actor, action text, a time and a date from one timestamp, and a
 * list of change lines. It then measures the item and gives the line view that height, so that
 * step must come after the change lines are added.
 */
package com.zenvidex.xstore.talrinor.home.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DateUtils
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.response.OperationLog

class OrderOperateLogListAdapter : BaseQuickAdapter<OperationLog, BaseViewHolder>(R.layout.s_item_order_operate_log_list_item) {

    override fun convert(helper: BaseViewHolder, item: OperationLog) {
        val time = helper.getView<TextView>(R.id.time)
        helper.getView<TextView>(R.id.day)
        helper.getView<View>(R.id.lineHeight)
        val line = helper.getView<RelativeLayout>(R.id.line)
        val operateName = helper.getView<TextView>(R.id.operateName)
        val operatePersion = helper.getView<TextView>(R.id.operatePersion)
        val operateDesc = helper.getView<TextView>(R.id.operateDesc)
        helper.getView<LinearLayout>(R.id.layoutOperate)
        val detail = helper.getView<LinearLayout>(R.id.detail)

        operatePersion.text = item.createdUserName ?: ""
        operateName.text = item.typeText ?: ""
        // A null time leaves both views untouched.
        item.time?.let {
            time.text = DateUtils.convertDatePattern(it, DateUtils.dateTimePattern, DateUtils.shortTimePattern).toString()
            helper.getView<TextView>(R.id.day).text =
                DateUtils.convertDatePattern(it, DateUtils.dateTimePattern, DateUtils.datePattern).toString()
        }

        operateDesc.setVisibleOrGone(false)

        // Visible only if some entry has a non-empty value; key-only entries still get a line
        // below.
        detail.setVisibleOrGone(item.changeLog.filter { !it.value.isNullOrEmpty() }.isNotEmpty())

        detail.removeAllViews()
        item.changeLog.filter { !it.key.isNullOrEmpty() || !it.value.isNullOrEmpty() }.forEach {
            val view = LayoutInflater.from(mContext).inflate(R.layout.s_layout_item_operate_tv, detail, false) as TextView
            // A null value adds nothing after the key.
            val desc = it.key + (it.value ?: "")
            view.text = desc
            detail.addView(view)
        }



        // A spec of 0 is UNSPECIFIED, so the item is measured at its natural size, change lines
        // included.
        helper.itemView.measure(0, 0)

        line.layoutParams?.apply {
            height = helper.itemView.measuredHeight
        }

    }


}
