/*
 * Shows debit rows for receipt verification and lets the user tick them. Tapping a row flips its
 * isSelect flag and redraws that row. It then totals the debitAmount of the ticked rows, divides
 * it by 100, and reports the sum and whether every row is ticked through selectionListener.
 * buildSelectedModel works out the same total and collects the ticked debitIds, so it reflects
 * whatever isSelect flags the taps have left on mData.
 */
package com.kotlin.clientcenter.adapter.finance

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DateUtils
import com.kotlin.business.data.finance.DebitBean
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.clientcenter.R
import app.finance.model.DebitSelectModel

/**
 * 收款核销列表
 */
class ReceiptVerificationListAdapter(handleMethod: (Double, Boolean) -> Unit) :
    BaseFinanceListAdapter<DebitBean>(R.layout.c_layout_receipt_verification_list_item) {

    /**
     * Receives the selected total and the all-selected flag after each tap. It is set from the
     * constructor argument but is public, so callers can replace it.
     */
    var selectionListener: ((money: Double, isSelectAll: Boolean) -> Unit)

    init {
        selectionListener = handleMethod
    }

    private fun onCheckItemClick(item: DebitBean, helper: BaseViewHolder) {
        item.isSelect = !item.isSelect
        //局部刷新
        notifyItemChanged(helper.layoutPosition)

        val debitList = mData.filter { it.isSelect }
        // A null debitAmount counts as 0. Ticking rows with 1250 and 300 gives 12.5 + 3.0 = 15.5.
        val money = debitList.sumOf { ((it.debitAmount ?: 0).toString()).parseDoubleOrZero() / 100 }
        selectionListener.invoke(money, debitList.size == mData.size)
    }

    override fun convert(helper: BaseViewHolder, item: DebitBean) {
        with(helper.itemView) {
            val itemCheckout = findViewById<TextView>(R.id.itemCheckout)
            val itemCheckoutLayout = findViewById<RelativeLayout>(R.id.itemCheckoutLayout)
            val updatedAt = findViewById<TextView>(R.id.updatedAt)
            val tradeNo = findViewById<TextView>(R.id.tradeNo)
            val receiptAmount = findViewById<AppCompatTextView>(R.id.receiptAmount)
            val refundAmount = findViewById<AppCompatTextView>(R.id.refundAmount)

            itemCheckout.isSelected = item.isSelect
            // The whole row is the click target. The listener is reattached on each bind, so it
            // captures this row's item and holder.
            setOnClickListener {
                onCheckItemClick(item, helper)
            }
            // The row's creation time, reformatted from the date-time pattern to the short
            // pattern, fills the updatedAt view. With no createdAt the text is cleared.
            item.createdAt?.let {
                updatedAt.text =
                    DateUtils.convertDatePattern(it, DateUtils.dateTimePattern, DateUtils.shortDateTimePattern)
                        .toString()
            } ?: run { updatedAt.text = "" }
            // Initial-debt rows show a fixed label in place of the order number.
            tradeNo.text =
                if (item.debitType == HttpBusinessConstant.DEBIT_TYPE_INITIAL) "初始欠款"
                else item.orderNo.toString()
            if (TextUtils.isEmpty(item.orderAmount?.toString())) {
                receiptAmount.setVisibleOrGone(isVisible = false, isGone = false)
            } else {
                receiptAmount.visibility = View.VISIBLE
            }
            receiptAmount.setPlainPriceText((item.orderAmount.toString().parseDoubleOrZero() / 100).toString())

            if (TextUtils.isEmpty(item.debitAmount?.toString())) {
                refundAmount.setVisibleOrGone(isVisible = false, isGone = false)
            } else {
                refundAmount.visibility = View.VISIBLE
            }
            refundAmount.setPlainPriceText((item.debitAmount.toString().parseDoubleOrZero() / 100).toString())
        }
    }


    fun buildSelectedModel(): DebitSelectModel {
        val model = DebitSelectModel()
        val debitList = mData.filter { it.isSelect }
        model.mAmount =
            debitList.sumOf { ((it.debitAmount ?: 0).toString()).parseDoubleOrZero() / 100 }

        // If selectDebitIds is null, the safe call skips it and the model carries only the amount.
        model.selectDebitIds?.addAll(debitList.map { it.debitId.toString() })

        return model
    }
}
