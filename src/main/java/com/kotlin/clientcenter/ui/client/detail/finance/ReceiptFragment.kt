/*
 * Shows a client's recharge records in the shared finance filter list, with both summary figures
 * in the header instead of a bottom bar. initHeader binds the header views into the nullable
 * fields. updatePageInfo fills them through safe calls with the record count, the total amount
 * scaled by 1/100 and the current date filter. initBottomOption and onListResultReceived are
 * empty, so all summary text comes from updatePageInfo.
 */
package com.kotlin.clientcenter.ui.client.detail.finance

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.ReceiptBean
import com.kotlin.business.data.finance.ReceiptListInfo
import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.finance.BaseFinanceListAdapter
import com.kotlin.clientcenter.adapter.finance.ReceiptListAdapter
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.detail.finance.base.BaseFinanceFilterListFragment

/**
 * 客户充值记录
 */
class ReceiptFragment : BaseFinanceFilterListFragment<ReceiptBean>() {

    /**
     * Bound in initHeader; shows the record count, not an amount.
     */
    var receiptAmountView: TextView? = null
    /**
     * Bound in initHeader; shows totalAmount divided by 100.
     */
    var payAmountView: TextView? = null
    /**
     * Always visible: it holds the quick-range label, or a "~" between the start and end dates in
     * custom mode.
     */
    var timeView: TextView? = null
    var startTimeView: TextView? = null
    var endTimeView: TextView? = null

    override fun updatePageInfo(mCommonFinanceListReq: CommonFinanceListReq,result: BaseFinanceListInfoBean<ReceiptBean>?) {
        // A null result leaves the totals unchanged. A non-null result that is not a
        // ReceiptListInfo throws ClassCastException. A null count shows 0, and a totalAmount of
        // 9900 shows 99.0.
        if (result != null) {
            val receiptListInfo = result as ReceiptListInfo
            receiptAmountView?.setPlainPriceText("${receiptListInfo.count?:0L}")
            payAmountView?.setPlainPriceText((("${receiptListInfo.totalAmount}".parseDoubleOrZero()/100).toString()))
        }
        // isCustomTime must be non-null, because each !! throws otherwise. Unlike the balance and
        // debit lists, timeView is never hidden here.
        startTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        endTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        if (mCommonFinanceListReq.isCustomTime!!) { // 自定义时间
            startTimeView?.text =  mCommonFinanceListReq.startCreateAt.toString()
            endTimeView?.text = mCommonFinanceListReq.endCreateAt.toString()
            timeView?.text =  "~"
        }else{
            timeView?.text =  getQuickTimeTagText(mCommonFinanceListReq).toString()
        }
    }

    override fun initBottomOption(layoutBottomOption: LinearLayout?) {
    }
    override fun onListResultReceived(result: BaseFinanceListInfoBean<ReceiptBean>) {

    }

    /**
     * This header layout supplies both summary views as well as the time views.
     */
    override fun initHeader(layoutHeader: LinearLayout?) {
        val headerInfoView: View = LayoutInflater.from(context)
            .inflate(R.layout.c_finance_list_header_two, layoutHeader, false)
        receiptAmountView = headerInfoView.findViewById(R.id.receiptAmount)
        payAmountView = headerInfoView.findViewById(R.id.payAmount)
        timeView = headerInfoView.findViewById(R.id.tvTime)
        startTimeView = headerInfoView.findViewById(R.id.tv_start_time)
        endTimeView = headerInfoView.findViewById(R.id.tv_end_time)
        layoutHeader?.addView(headerInfoView)
    }

    override fun createListAdapter(): BaseFinanceListAdapter<ReceiptBean>? {
        return ReceiptListAdapter()
    }

    override val requestPath: String get() {
        return "web/finance-srv/v0/client/receipt"
    }

    override fun setClientComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.inject(this)
    }

}
