/*
 * Binds each statement row in a finance list. It shows the title, the update time and the order
 * number, and puts an icon for the receipt ledger type next to the number. Each of the two amount
 * views gets a tip color when its source amount is negative. Only one amount is then filled in,
 * chosen by the numeric statement type. Every view is reset on each bind, either by an assignment
 * or by clearing, so reused rows carry nothing over.
 */
package com.kotlin.suppliercenter.adapter.finance

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.base.StatementModel
import com.kotlin.business.data.finance.base.StatementModelType
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.suppliercenter.R

/**
 * Uses the shared finance list base with the statement item layout. Rows are bound only through
 * convert.
 */
class StatementListAdapter : BaseFinanceListAdapter<StatementModel>(R.layout.s_layout_statement_list_item) {

    /**
     * Runs for every visible row and may receive a recycled view. Each branch below therefore sets
     * both the drawable and the color explicitly.
     */
    override fun convert(helper: BaseViewHolder, item: StatementModel?) {

        helper.itemView.apply {
            findViewById<TextView>(R.id.title).text = item?.title.toString()
            findViewById<TextView>(R.id.updatedAt).text = item?.updatedAt.toString()
            val orderNoLabel = findViewById<TextView>(R.id.tradeNo)
            orderNoLabel.text = item?.orderNo.toString()
            // The LedgerAccount is built only to look up an icon, with just cardType set. An empty
            // or null type passes null, which removes any icon left from an earlier row.
            if (TextUtils.isEmpty(item?.receiptLedgerType).not()) {
                val ledgerAccount = LedgerAccount(cardType = item?.receiptLedgerType)
                orderNoLabel.setDrawableResources(LedgerAccount.getLedgerAccountIcon(ledgerAccount))
            } else {
                orderNoLabel.setDrawableResources(null)
            }
            val receiptAmount = findViewById<TextView>(R.id.receiptAmount)
            //收款金额变化设置文字颜色
            if (TextUtils.isEmpty(item?.realAmount).not()) {
                // The color follows the sign of realAmount. For example, "-300" gives the tip
                // color, while "300" or an empty value gives the level-2 text color.
                if ((item?.realAmount.orEmpty()).parseDoubleOrZero() < 0) {
                    receiptAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_tip_ffff))
                } else {
                    receiptAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_2_33))
                }
            } else {
                receiptAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_2_33))
            }
            val shouldAmount = findViewById<TextView>(R.id.payAmount)
            //应付金额变化设置文字颜色
            if (TextUtils.isEmpty(item?.shouldAmount).not()) {
                // Same rule as above, applied to shouldAmount for the pay view.
                if ((item?.shouldAmount.orEmpty()).parseDoubleOrZero() < 0) {
                    shouldAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_tip_ffff))
                } else {
                    shouldAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_2_33))
                }
            } else {
                shouldAmount.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_2_33))
            }

            // Amounts are divided by 100 before display, e.g. 1250 becomes "12.5". Both texts are
            // cleared first, so a reused row keeps no amount of an earlier row and a type matching
            // no case shows neither.
            receiptAmount.text = ""
            shouldAmount.text = ""
            item?.type?.let {
                // The type is converted to Int so it can be compared with the StatementModelType
                // constants. Order rows write shouldAmount into the receipt view, while receipt
                // and refund rows write realAmount into the pay view.
                when (it.toInt()) {
                    StatementModelType.OrderType.type -> {
                        //应付金额
                        receiptAmount.setPlainPriceText(
                                ((item.shouldAmount.toString()).parseDoubleOrZero() / 100).toString()
                        )
                    }

                    StatementModelType.ReceiptType.type -> {
                        //实收金额
                        shouldAmount.setPlainPriceText(
                                ((item.realAmount.toString()).parseDoubleOrZero() / 100).toString()
                        )
                    }

                    StatementModelType.RefundType.type -> {
                        //实收金额
                        shouldAmount.setPlainPriceText(
                                ((item.realAmount.toString()).parseDoubleOrZero() / 100).toString()
                        )
                    }
                }
            }

        }
    }

}
