/*
 * Binds one receipt row: the update time, the trade number with an icon picked from the payment
 * ledger type, and the total amount divided by 100 for display.
 */
package com.kotlin.suppliercenter.adapter.finance

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.business.data.finance.ReceiptBean
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.suppliercenter.R

/**
 * 收款列表适配器
 */
class ReceiptListAdapter: BaseFinanceListAdapter<ReceiptBean>(R.layout.s_layout_receipt_list_item) {
    override fun convert(helper: BaseViewHolder, item: ReceiptBean?) {
        val itemView = helper.itemView

        val createTimeView = itemView.findViewById<TextView>(R.id.updatedAt)
        val relationNoView = itemView.findViewById<TextView>(R.id.tradeNo)
        val amountView = itemView.findViewById<TextView>(R.id.totalAmount)

        createTimeView.text = item?.updatedAt.toString()
        relationNoView.text = item?.tradeNo.toString()

        // A totalAmount of 50000 passes 500.0 to setPlainPriceText; this column has no visibility
        // check.
        val amount = (item?.totalAmount.toString().parseDoubleOrZero()) / 100.00
        amountView.setPlainPriceText(amount.toString())

        val paymentLedgerType = item?.paymentLedgerType?.toString()
        // The ledger type is wrapped in a LedgerAccount only as its cardType, so
        // getLedgerAccountIcon can pick the drawable; a null type is passed on as a null cardType.
        val ledgerIcon = LedgerAccount.getLedgerAccountIcon(LedgerAccount(cardType = paymentLedgerType))
        relationNoView.setDrawableResources(ledgerIcon)
    }
}
