/*
 * Binds a BalanceBean to a row with update time, trade number and an amount shown in one of two
 * columns. Non-negative amounts go to the receipt view and negative ones go to the pay view, with
 * the sign stripped. Amounts are stored in hundredths and are divided by 100 before
 * setPlainPriceText formats them.
 */
package com.kotlin.clientcenter.adapter.finance

import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.BalanceBean
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.clientcenter.R

/**
 * @ClassName BalanceListAdapter
 */
class BalanceListAdapter: BaseFinanceListAdapter<BalanceBean>(R.layout.c_layout_balance_list_item) {
    override fun convert(helper: BaseViewHolder, item: BalanceBean?) {
        with(helper.itemView) {
            val tvUpdatedAt: TextView = findViewById(R.id.updatedAt)
            val tvTradeNo: TextView = findViewById(R.id.tradeNo)
            val tvReceiptAmount: AppCompatTextView = findViewById(R.id.receiptAmount)
            val tvPayAmount: AppCompatTextView = findViewById(R.id.payAmount)
            // A null item or field shows the literal text "null", because toString is called on
            // the nullable result.
            tvUpdatedAt.text = item?.updatedAt.toString()
            tvTradeNo.text = item?.tradeNo.toString()
            // With no amount both columns are hidden, and the block below is skipped.
            if (TextUtils.isEmpty(item?.amount)) {
                tvReceiptAmount.setVisibleOrGone(false, false)
                tvPayAmount.setVisibleOrGone(false, false)
            }
            item?.amount?.takeIf { it.isNotEmpty() }?.let {
                // The sign picks exactly one column, and zero counts as a receipt.
                tvReceiptAmount.setVisibleOrGone(it.parseDoubleOrZero() >= 0, false)
                tvPayAmount.setVisibleOrGone(it.parseDoubleOrZero() < 0, false)

                if(tvReceiptAmount.isVisible) {
                    // Example: "12345" parses to 12345.0, and dividing by 100 gives 123.45.
                    tvReceiptAmount.setPlainPriceText(((it.parseDoubleOrZero().toString()).parseDoubleOrZero() /100).toString())
                }

                if(tvPayAmount.isVisible) {
                    // Example: "-500" loses its minus sign and shows 5.0.
                    if(it.startsWith("-")) {
                        tvPayAmount.setPlainPriceText(((it.replace("-","").toString()).parseDoubleOrZero() /100).toString())
                    } else {
                        tvPayAmount.setPlainPriceText((it.parseDoubleOrZero() /100).toString())
                    }
                }

            }
        }
    }

}
