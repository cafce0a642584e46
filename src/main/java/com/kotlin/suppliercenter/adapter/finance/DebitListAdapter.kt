/*
 * Binds one debt row: the update time, a reference that is either a fixed label or the order
 * number, and the order and debt amounts. Each amount is shown only when present and is divided by
 * 100 for display.
 */
package com.kotlin.suppliercenter.adapter.finance

import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.DebitBean
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.suppliercenter.R

/**
 * 欠款列表适配器
 */
class DebitListAdapter: BaseFinanceListAdapter<DebitBean>(R.layout.s_layout_debit_list_item) {
    override fun convert(helper: BaseViewHolder, item: DebitBean?) {
        val itemView = helper.itemView

        val createTimeView = itemView.findViewById<TextView>(R.id.updatedAt)
        val relationNoView = itemView.findViewById<TextView>(R.id.tradeNo)
        val receiptAmountView = itemView.findViewById<AppCompatTextView>(R.id.receiptAmount)
        val refundAmountView = itemView.findViewById<AppCompatTextView>(R.id.refundAmount)

        createTimeView.text = item?.updatedAt.toString()

        // For the initial debt type, the reference column shows a fixed label instead of orderNo.
        val isInitialDebit = item?.debitType == HttpBusinessConstant.DEBIT_TYPE_INITIAL
        relationNoView.text = if (isInitialDebit)  "初始欠款" else item?.orderNo.toString()


        // A null orderAmount becomes a null string through the safe call, and TextUtils.isEmpty
        // treats that as empty, so the column is hidden.
        receiptAmountView.setVisibleOrGone(!TextUtils.isEmpty(item?.orderAmount?.toString()))

        // The stored amount is divided by 100 for display, so an orderAmount of 1999 shows as
        // 19.99.
        val receiptAmountPrice = item?.orderAmount.toString().parseDoubleOrZero() / 100.00
        receiptAmountView.setPlainPriceText(receiptAmountPrice.toString())

        refundAmountView.setVisibleOrGone(!TextUtils.isEmpty(item?.debitAmount?.toString()), false)

        val refundAmountPrice = item?.debitAmount.toString().parseDoubleOrZero() / 100.00
        refundAmountView.setPlainPriceText(refundAmountPrice.toString())
    }
}
