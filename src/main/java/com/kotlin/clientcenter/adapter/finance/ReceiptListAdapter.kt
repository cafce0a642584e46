/*
 * Binds a ReceiptBean to a receipt row with update time, trade number and the total amount divided
 * by 100. The trade number also gets a channel icon. The icon is found by wrapping
 * receiptLedgerType as the cardType of a new LedgerAccount.
 */
package com.kotlin.clientcenter.adapter.finance

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.business.data.finance.ReceiptBean
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.clientcenter.R

/**
 * @ClassName ReceiptListAdapter
 * 收款列表 adapter
 */
class ReceiptListAdapter: BaseFinanceListAdapter<ReceiptBean>(R.layout.c_layout_receipt_list_item){
    override fun convert(helper: BaseViewHolder, item: ReceiptBean?) {
        with(helper.itemView){
            val tvUpdatedAt: TextView = findViewById(R.id.updatedAt)
            val tvTradeNo: TextView = findViewById(R.id.tradeNo)
            val tvTotalAmount: TextView = findViewById(R.id.totalAmount)
            tvUpdatedAt.text = item?.updatedAt.toString()
            tvTradeNo.text = item?.tradeNo.toString()
            // Example: a totalAmount of 9900 shows 99.0 before price formatting.
            tvTotalAmount.setPlainPriceText(((item?.totalAmount.toString()).parseDoubleOrZero() / 100).toString())
            //设置渠道图标
            tvTradeNo.setDrawableResources(LedgerAccount.getLedgerAccountIcon(LedgerAccount(cardType = item?.receiptLedgerType?.toString())))

        }
    }
}
