/*
 * Binds one balance-change row: it shows the update time and trade number, then puts the amount in
 * the income column when it is zero or positive and in the expense column when it is negative. The
 * stored value is divided by 100 for display. For a non-empty amount, only one of the two columns
 * stays visible.
 */
package com.kotlin.suppliercenter.adapter.finance

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.BalanceBean
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.suppliercenter.R

/**
 * 余额变动适配器
 */
class BalanceListAdapter : BaseFinanceListAdapter<BalanceBean>(R.layout.s_layout_balance_list_item) {
    override fun convert(helper: BaseViewHolder, item: BalanceBean?) {
        val itemView = helper.itemView

        val createTimeView = itemView.findViewById<TextView>(R.id.updatedAt)
        val relationNoView = itemView.findViewById<TextView>(R.id.tradeNo)
        val inAmountView = itemView.findViewById<AppCompatTextView>(R.id.receiptAmount)
        val outAmountView = itemView.findViewById<AppCompatTextView>(R.id.payAmount)

        // If the item is null, this shows the literal text "null", because Kotlin's toString on a
        // null receiver returns that string.
        createTimeView.text = item?.updatedAt.toString()
        relationNoView.text = item?.tradeNo.toString()

        // A null or empty amount hides both columns. The run block below is skipped when the
        // amount is null or empty.
        if (TextUtils.isEmpty(item?.amount)) {
            inAmountView.setVisibleOrGone(false, false)
            outAmountView.setVisibleOrGone(false, false)
        }

        item?.amount?.takeIf { it.isNotEmpty() }?.run {
            // Zero counts as income, so "0" shows in the in column and the out column is hidden.
            inAmountView.setVisibleOrGone(parseDoubleOrZero() >= 0.00, false)
            outAmountView.setVisibleOrGone(parseDoubleOrZero() < 0.00, false)

            if (inAmountView.visibility == View.VISIBLE) {
                val inAmountPrice = parseDoubleOrZero().toString().parseDoubleOrZero() / 100.00
                inAmountView.setPlainPriceText(inAmountPrice.toString())
            }

            if (outAmountView.visibility == View.VISIBLE) {
                // The out column is visible only for a negative value, so every minus sign is
                // removed to show a positive figure; "-2500" shows as 25.0.
                if (startsWith("-")) {
                    val outAmountPrice = (this?.replace("-", "")?.parseDoubleOrZero() ?: 0.00) / 100.00
                    outAmountView.setPlainPriceText(outAmountPrice.toString())
                } else {
                    val outAmountPrice = (this?.parseDoubleOrZero() ?: 0.00) / 100.00
                    outAmountView.setPlainPriceText(outAmountPrice.toString())
                }
            }
        }
    }
}
