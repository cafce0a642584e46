/*
 * Binds a DebitBean to a debt row with update time, an order number, an order amount and a debt
 * amount. An initial debt shows the label 初始欠款 in place of the order number. Both amounts are
 * divided by 100, and each amount view is hidden when its field is null.
 */
package com.kotlin.clientcenter.adapter.finance

import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.DebitBean
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.clientcenter.R

/**
 * @ClassName DebitListAdapter
 * 欠款列表 item 布局适配器
 */
class DebitListAdapter : BaseFinanceListAdapter<DebitBean>(R.layout.c_layout_debit_list_item){
    override fun convert(helper: BaseViewHolder, item: DebitBean?) {
        with(helper.itemView){
            val tvUpdatedAt: TextView = findViewById(R.id.updatedAt)
            val tvTradeNo: TextView = findViewById(R.id.tradeNo)
            val tvReceiptAmount: AppCompatTextView = findViewById(R.id.receiptAmount)
            val tvRefundAmount: AppCompatTextView  = findViewById(R.id.refundAmount)
            tvUpdatedAt.text = item?.updatedAt.toString()
            // 初始欠款
            val initialDebit : Boolean = item?.let { it.debitType == HttpBusinessConstant.DEBIT_TYPE_INITIAL } ?: false
            // A null item counts as not initial, so it shows the text "null".
            tvTradeNo.text = if(initialDebit) "初始欠款" else item?.orderNo.toString()
            // The safe call yields null for a missing orderAmount, which TextUtils.isEmpty treats
            // as empty and hides the view.
            tvReceiptAmount.setVisibleOrGone(!TextUtils.isEmpty(item?.orderAmount?.toString()), false)
            // Example: an orderAmount of 2500 shows 25.0 before price formatting.
            tvReceiptAmount.setPlainPriceText(((item?.orderAmount.toString()).parseDoubleOrZero() / 100).toString())

            tvRefundAmount.setVisibleOrGone(!TextUtils.isEmpty(item?.debitAmount?.toString()), false)
            tvRefundAmount.setPlainPriceText(((item?.debitAmount.toString()).parseDoubleOrZero() / 100).toString())

        }
    }
}
