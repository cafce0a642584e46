/*
 * Binds selectable debt rows for receipt write-off and keeps the selection in each DebitBean's
 * isSelect flag. A row click first asks interceptCheckoutMethod whether to block the change. If it
 * is allowed, the click toggles the flag, rebinds the row, and reports the selected total and an
 * all-selected flag through handleMethod. getSelectionResult reads the same flags, so it reflects
 * whichever rows are marked at the time of the call.
 */
package com.kotlin.suppliercenter.adapter.finance

import android.text.TextUtils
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
import com.kotlin.suppliercenter.R
import app.finance.model.DebitSelectModel

/**
 * 收款核销列表适配器
 */
class ReceiptVerificationListAdapter(var handleMethod: (Double, Boolean) -> Unit,
                                     var interceptCheckoutMethod: (Boolean) -> Boolean
): BaseFinanceListAdapter<DebitBean>(R.layout.s_layout_receipt_verification_list_item) {

    override fun convert(helper: BaseViewHolder, item: DebitBean) {
        val itemView = helper!!.itemView

        val checkoutView = itemView.findViewById<TextView>(R.id.itemCheckout)
        val checkoutLayout = itemView.findViewById<RelativeLayout>(R.id.itemCheckoutLayout)
        val createTimeView = itemView.findViewById<TextView>(R.id.updatedAt)
        val relationNoView = itemView.findViewById<TextView>(R.id.tradeNo)
        val receiptAmountView = itemView.findViewById<AppCompatTextView>(R.id.receiptAmount)
        val refundAmountView = itemView.findViewById<AppCompatTextView>(R.id.refundAmount)

        // The check mark follows isSelect on every bind, so the notifyItemChanged call after a
        // toggle is what redraws it.
        checkoutView.isSelected = item.isSelect

        // The listener is replaced on each bind and captures this row's item and holder, so a
        // recycled view acts on the item it currently shows.
        helper.itemView.setOnClickListener {
            // The callback gets the state the row would move to; returning true cancels the toggle
            // and skips the handleMethod report.
            if (interceptCheckoutMethod.invoke(!item.isSelect)) {
                return@setOnClickListener
            }
            item.isSelect = !item.isSelect
            notifyItemChanged(helper.layoutPosition)

            val selectDataList = this.mData.filter { it.isSelect }
            // The sum covers every selected row in mData; selected debts of 1200 and 350 give
            // 15.5, and a null debitAmount counts as 0.
            val totalSelectAmount = selectDataList.sumOf {
                (it?.debitAmount ?: 0L).toString().parseDoubleOrZero() / 100
            }

            // The second argument is true only when every row in mData is selected.
            handleMethod.invoke(
                totalSelectAmount,
                selectDataList.size == mData.size
            )
        }

        // Reformats the creation time from the source pattern to the target pattern. A null
        // creation time clears the text.
        item.createdAt?.run {
            createTimeView.text = DateUtils.convertDatePattern(
                this,
                DateUtils.dateTimePattern,
                DateUtils.shortDateTimePattern
            ).toString()
        } ?: run { createTimeView.text = "" }

        relationNoView.text = if (item.debitType == HttpBusinessConstant.DEBIT_TYPE_INITIAL)  "初始欠款" else item.orderNo.toString()


        receiptAmountView.setVisibleOrGone(!TextUtils.isEmpty(item.orderAmount?.toString()), false)

        val receiptAmountPrice = item.orderAmount.toString().parseDoubleOrZero() / 100.00
        receiptAmountView.setPlainPriceText(receiptAmountPrice.toString())

        refundAmountView.setVisibleOrGone(!TextUtils.isEmpty(item.debitAmount?.toString()), false)

        val refundAmountPrice = item.debitAmount.toString().parseDoubleOrZero() / 100.00
        refundAmountView.setPlainPriceText(refundAmountPrice.toString())
    }

    fun getSelectionResult(): DebitSelectModel {
        val selectDataList = this.mData.filter { it.isSelect }
        val totalSelectAmount = selectDataList.sumOf {
            (it?.debitAmount ?: 0L).toString().parseDoubleOrZero() / 100
        }

        val selectModel = DebitSelectModel()
        selectModel.mAmount = totalSelectAmount

        // Ids are added as strings; if selectDebitIds is null, nothing is added and the model
        // carries only the amount.
        selectModel.selectDebitIds?.addAll(selectDataList.map { it.debitId.toString() })

        return selectModel
    }
}
