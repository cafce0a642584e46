/*
 * Binds each statement line: title, time, order number, an optional ledger icon and two amount
 * columns. Each amount column is first coloured by the sign of a string value and then filled
 * according to the row type. Both steps run again on every bind, so a recycled row takes no colour
 * or amount from an earlier row.
 */
package com.kotlin.clientcenter.adapter.finance

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.setDrawables
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.base.StatementModel
import com.kotlin.business.data.finance.base.StatementModelType
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.clientcenter.R

/**
 * 账单明细列表
 */
class StatementListAdapter :
    BaseFinanceListAdapter<StatementModel>(R.layout.c_layout_statement_list_item) {

    override fun convert(helper: BaseViewHolder, item: StatementModel?) {
        with(helper.itemView) {
            val title = findViewById<TextView>(R.id.title)
            val updatedAt = findViewById<TextView>(R.id.updatedAt)
            val tradeNo = findViewById<TextView>(R.id.tradeNo)
            val receiptAmount = findViewById<TextView>(R.id.receiptAmount)
            val payAmount = findViewById<TextView>(R.id.payAmount)


            title.text = item?.title.toString()
            updatedAt.text = (item?.updatedAt).toString()
            tradeNo.text = item?.orderNo.toString()

            // The icon on tradeNo comes from a LedgerAccount built only from receiptLedgerType.
            // Rows without a type take the null branch, so every bind decides the icon anew.
            if (!TextUtils.isEmpty(item?.receiptLedgerType)) {
                tradeNo.setDrawableResources(
                    LedgerAccount.getLedgerAccountIcon(LedgerAccount(cardType = item?.receiptLedgerType))
                )
            } else {
                tradeNo.setDrawables(null)
            }

            // The receiptAmount colour follows the sign of realAmount. "-300" parses below 0 and
            // takes the tip colour, while "300" or an empty value takes the level-2 text colour.
            // Every branch sets a colour, so no recycled row keeps the previous one.
            if (!TextUtils.isEmpty(item?.realAmount)) {

                if (((item?.realAmount).toString().parseDoubleOrZero()) < 0) {
                    receiptAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_tip_ffff))
                } else {
                    receiptAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_2_33))
                }
            } else {
                receiptAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_2_33))
            }
            // The payAmount colour follows the sign of shouldAmount by the same rule, with an
            // empty value falling back to the level-2 colour.
            if (!TextUtils.isEmpty(item?.shouldAmount)) {

                if (((item?.shouldAmount).toString().parseDoubleOrZero()) < 0) {
                    payAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_tip_ffff))
                } else {
                    payAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_2_33))
                }
            } else {
                payAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_2_33))
            }

            // Order rows fill receiptAmount from shouldAmount, while receipt and refund rows fill
            // payAmount from realAmount. Values are cents, so -500 shows as -5.0. Both texts are
            // cleared first, so a reused row keeps no amount of an earlier row and other types
            // show neither.
            receiptAmount.text = ""
            payAmount.text = ""
            when (item?.type) {
                StatementModelType.OrderType.type -> {
                    receiptAmount.setPlainPriceText((item?.shouldAmount.toString().parseDoubleOrZero() / 100).toString())
                }
                StatementModelType.ReceiptType.type -> {
                    payAmount.setPlainPriceText((item?.realAmount.toString().parseDoubleOrZero() / 100).toString())
                }
                // Refund rows are filled exactly like receipt rows.
                StatementModelType.RefundType.type -> {
                    payAmount.setPlainPriceText((item?.realAmount.toString().parseDoubleOrZero() / 100).toString())
                }
            }
        }
    }
}
