/*
 * Binds account statement rows whose layout depends on recordsType. The label comes from
 * OrderRecordType and gets the receipt name for some types, the timestamp is cut before its last
 * colon, and the order number shows only for some types and only when present. Exactly one of the
 * two amount views is shown, parsed with parseCentsAsDouble and coloured by sign.
 */
package com.kotlin.clientcenter.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.business.utils.parseCentsAsDouble
import com.kotlin.base.ext.doubleToCleanString
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.response.Statement
import record.OrderRecordType

/**
 * 页面描述：流水适配器
 */
class StatementRvAdapter : BaseQuickAdapter<Statement, BaseViewHolder>(R.layout.item_rv_statement) {

    override fun convert(helper: BaseViewHolder, item: Statement) {
        var recordType = OrderRecordType.getRecordTypeName(item.recordsType)
        // Only types 4, 5, 6, 8 and 10 with a non-empty receiptName get a suffix, so label X with
        // receipt R becomes "X(R)".
        if ((item.recordsType == 4
                        || item.recordsType == 5
                        || item.recordsType == 6
                        || item.recordsType == 8
                        || item.recordsType == 10)
                && item.receiptName.isNotEmpty()) {
            recordType += "(${item.receiptName})"
        }
        // createdAt must contain a colon, and everything before the last one is kept, so
        // "10:15:30" shows as "10:15". With no colon, lastIndexOf gives -1 and subSequence(0, -1)
        // throws.
        helper.setText(R.id.tvTimeAndStaff, item.createdAt.subSequence(0, item.createdAt.lastIndexOf(":")).toString() + " " + item.staffName)
                .setText(R.id.tvMsg, recordType)
        // A null or empty orderNo hides tvNo whatever the type.
        if (item.orderNo.isNullOrEmpty()) {
            helper.setVisible(R.id.tvNo, false)
        } else {
            when (item.recordsType) {
                // The order number is shown only for these types. For other types tvNo is
                // hidden.
                1, 2, 3, 4, 5, 9, 11, 13 -> {
                    helper.setVisible(R.id.tvNo, true).setText(R.id.tvNo, item.orderNo)
                }
                else -> helper.setVisible(R.id.tvNo, false)
            }
        }

        // Types 1, 2, 3 and 14 show tvReceivables from orderAmount and remove tvProceeds. Every
        // other type shows tvProceeds from totalAmount instead.
        when (item.recordsType) {
            1, 2, 3, 14 -> {
                helper.setGone(R.id.tvReceivables, true).setGone(R.id.tvProceeds, false)
                // The parsed value feeds both the text and the sign check. A negative amount is
                // red, and zero or more uses the theme colour.
                val orderAmount = item.orderAmount.parseCentsAsDouble()
                helper.setText(R.id.tvReceivables, orderAmount.doubleToCleanString())
                        .setTextColor(R.id.tvReceivables, if (orderAmount >= 0) mContext.resources.getColor(R.color.theme_color_text_level_2_33) else Color.parseColor("#FF0000"))
            }
            else -> {
                helper.setGone(R.id.tvReceivables, false).setGone(R.id.tvProceeds, true)
                val totalAmount = item.totalAmount.parseCentsAsDouble()
                helper.setText(R.id.tvProceeds, totalAmount.doubleToCleanString())
                        .setTextColor(R.id.tvProceeds, if (totalAmount >= 0) mContext.resources.getColor(R.color.theme_color_text_level_2_33) else Color.parseColor("#FF0000"))
            }
        }

    }

}
