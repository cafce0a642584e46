/*
 * Lists a client's receipt records from the payment request path and fills a header with the
 * record count, the total paid and the chosen time range. It overrides the hooks of
 * BaseFinanceFilterListFragment. setupHeader inflates the header and stores its views in fields,
 * and updateRequest later writes into them. The fragment has no bottom bar and does nothing per
 * loaded page.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.ReceiptBean
import com.kotlin.business.data.finance.ReceiptListInfo
import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.finance.BaseFinanceListAdapter
import com.kotlin.suppliercenter.adapter.finance.ReceiptListAdapter
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListFragment

class ReceiptFragment : BaseFinanceFilterListFragment<ReceiptBean>() {

    /**
     * These fields stay null until setupHeader runs, so any updateRequest call made before that is
     * skipped by the null-checked calls.
     */
    var countView: TextView? = null
    var payAmountView: TextView? = null
    var timeView: TextView? = null
    var startTimeView: TextView? = null
    var endTimeView: TextView? = null

    override fun getRequestPath(): String = "web/finance-srv/v0/client/payment"

    override fun injectComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.injectReceipt(this)
    }

    override fun setupHeader(layoutHeader: LinearLayout?) {
        // The header is inflated with attachToRoot false and added by hand at the end, so it is
        // attached only when layoutHeader is non-null.
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.s_finance_list_header_two, layoutHeader, false)

        countView = contentView.findViewById(R.id.receiptAmount)
        payAmountView = contentView.findViewById(R.id.payAmount)
        timeView = contentView.findViewById(R.id.tvTime)
        startTimeView = contentView.findViewById(R.id.tv_start_time)
        endTimeView = contentView.findViewById(R.id.tv_end_time)

        layoutHeader?.addView(contentView)
    }

    override fun setupBottomOption(layoutBottomOption: LinearLayout?) {
    }

    override fun createAdapter(): BaseFinanceListAdapter<ReceiptBean>? =
        ReceiptListAdapter()

    override fun onResultLoaded(result: BaseFinanceListInfoBean<ReceiptBean>) {
    }

    override fun updateRequest(mCommonFinanceListReq: CommonFinanceListReq, result: BaseFinanceListInfoBean<ReceiptBean>?) {
        // The count and amount are written only when a result exists; with a null result they keep
        // their previous text.
        result?.let {
            // The cast requires every result here to be a ReceiptListInfo; any other subtype
            // throws ClassCastException.
            val resultData = it as ReceiptListInfo
            // A null count shows as 0. The total amount is in cents and is divided by 100, so
            // 12345 becomes 123.45.
            countView?.setPlainPriceText((resultData.count ?: 0L).toString())
            // totalAmount is in cents
            payAmountView?.setPlainPriceText((resultData.totalAmount.toString().parseDoubleOrZero().div(100)).toString())
        }
        // isCustomTime must be non-null, or the !! throws.
        startTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        endTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        if (mCommonFinanceListReq.isCustomTime!!) {
            startTimeView?.text = mCommonFinanceListReq.startCreateAt.toString()
            endTimeView?.text = mCommonFinanceListReq.endCreateAt.toString()
            // In custom-range mode timeView stays visible and acts as the separator between the
            // start and end dates.
            timeView?.text = "~"
        } else {
            timeView?.text = quickTimeTagText(mCommonFinanceListReq).toString()
        }
    }
}
