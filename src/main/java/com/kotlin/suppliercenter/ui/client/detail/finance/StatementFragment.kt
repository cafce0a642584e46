/*
 * Shows a client's supplier statement as a finance list, using the header, footer and result hooks
 * of BaseFinanceFilterListFragment. setupHeader and setupBottomOption inflate the period labels
 * and the two total views and keep references to them. Each load comes in through
 * onTransListLoaded, which turns the TransListInfo into a StatementModelListInfo and passes it to
 * handleResultData. onResultLoaded fills the totals from that result, and updateRequest switches
 * the period labels between a custom date range and a quick-time tag.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.TransListInfo
import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.data.finance.base.StatementModel
import com.kotlin.business.data.finance.base.StatementModelListInfo
import com.kotlin.business.data.finance.base.StatementModelType
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.finance.BaseFinanceListAdapter
import com.kotlin.suppliercenter.adapter.finance.StatementListAdapter
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListFragment

class StatementFragment : BaseFinanceFilterListFragment<StatementModel>() {


    /**
     * The five view fields stay null until setupHeader and setupBottomOption run, so every use
     * goes through a safe call.
     */
    var timeView: TextView? = null
    var startTimeView: TextView? = null
    var endTimeView: TextView? = null
    var receiptAmountView: TextView? = null
    var payAmountView: TextView? = null

    /**
     * The same path literal is checked again in onTransListLoaded, so both places must change
     * together.
     */
    override fun getRequestPath(): String = "web/finance-srv/v0/client/supplierstrans"

    override fun injectComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.injectStatement(this)
    }

    override fun createAdapter(): BaseFinanceListAdapter<StatementModel>? = StatementListAdapter()


    override fun setupHeader(layoutHeader: LinearLayout?) {
        // It is inflated with attachToRoot false and added at the end, so layoutHeader can be null
        // without failing inflation.
        val headerView = LayoutInflater.from(context).inflate(R.layout.s_finance_list_header_one, layoutHeader, false)
        timeView = headerView.findViewById(R.id.tv_time)
        startTimeView = headerView.findViewById(R.id.tv_start_time)
        endTimeView = headerView.findViewById(R.id.tv_end_time)
        headerView.findViewById<TextView>(R.id.receiptAmount)?.text = "应收"
        headerView.findViewById<TextView>(R.id.payAmount)?.text = "收款"
        layoutHeader?.addView(headerView)
    }

    override fun setupBottomOption(layoutBottomOption: LinearLayout?) {
        val mBottomOptionView = LayoutInflater.from(context).inflate(R.layout.s_finance_list_bottom_two, layoutBottomOption, false)
        receiptAmountView = mBottomOptionView.findViewById(R.id.receiptAmount)
        payAmountView = mBottomOptionView.findViewById(R.id.payAmount)
        layoutBottomOption?.addView(mBottomOptionView)
    }

     /**
      * The result must be a StatementModelListInfo, as onTransListLoaded builds it, or the cast
      * throws. Both amounts are divided by 100, so 12345 is shown as 123.45, and a value that
      * cannot be parsed is shown as 0.0.
      */
     override fun onResultLoaded(result: BaseFinanceListInfoBean<StatementModel>) {
        val mStatementModelListInfo = result as StatementModelListInfo
         receiptAmountView?.let { it.setPlainPriceText((mStatementModelListInfo.startTotalDebitAmount.toString().parseDoubleOrZero() / 100).toString()) } //应收
         payAmountView?.let { it.setPlainPriceText((mStatementModelListInfo.endTotalDebitAmount.toString().parseDoubleOrZero() / 100).toString()) } //收款

    }

    /**
     * isCustomTime must not be null here or the !! throws; the host activity starts it at false.
     * With a custom range the start and end labels show and the quick-time label is hidden, and
     * the reverse otherwise.
     */
    override fun updateRequest(mCommonFinanceListReq: CommonFinanceListReq, result: BaseFinanceListInfoBean<StatementModel>?) {
        timeView?.setVisibleOrGone(!mCommonFinanceListReq.isCustomTime!!)
        startTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        endTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        if (mCommonFinanceListReq.isCustomTime!!) {
            startTimeView?.text = mCommonFinanceListReq.startCreateAt.toString()
            endTimeView?.text = mCommonFinanceListReq.endCreateAt.toString()
        } else {
            timeView?.text = quickTimeTagText(mCommonFinanceListReq).toString()
        }
    }


    /**
     * Only results for this fragment's request path are mapped; results for any other path are
     * ignored.
     */
    override fun onTransListLoaded(path: String, result: TransListInfo) {
        if (path == "web/finance-srv/v0/client/supplierstrans") {
            val mStatementModelListInfo = StatementModelListInfo()
            // The list starts empty, so a null result.data still produces a valid result with zero
            // rows but keeps the count and totals.
            mStatementModelListInfo.data = ArrayList()
            mStatementModelListInfo.count = result.count
            mStatementModelListInfo.endTotalDebitAmount = result.endTotalAmount
            mStatementModelListInfo.startTotalDebitAmount = result.startTotalAmount
            result.data?.let {
                for (transListInfoBean in it) {
                    val mDataList = mStatementModelListInfo.data
                    // Each transaction becomes an order-type row: its order number, update time
                    // and formatted totalAmount, which is passed for both amount fields.
                    mDataList?.add(StatementModel(StatementModelType.OrderType.type,
                            StatementModelType.OrderType.value,
                            transListInfoBean.orderNo,
                            transListInfoBean.updatedAt,
                            transListInfoBean.totalAmount.formatDouble(),
                            transListInfoBean.totalAmount.formatDouble()
                    ))
                }
            }


            // adapter and mItemList come from the base fragment, which merges the converted rows
            // into the list.
            handleResultData(mStatementModelListInfo, adapter, mItemList)
        }
    }
}
