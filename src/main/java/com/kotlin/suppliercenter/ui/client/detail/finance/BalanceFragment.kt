/*
 * Shows a client's balance movements as a filterable finance list loaded from the balance request
 * path. The base fragment calls setupHeader and setupBottomOption, which inflate views and keep
 * their TextViews in nullable fields. onResultLoaded then writes the increase and decrease totals,
 * and updateRequest switches the header between a quick-time label and a custom start/end range.
 * Until a setup method has run, its fields are null, and every update uses safe calls, so that
 * update is skipped instead of failing.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.BalanceBean
import com.kotlin.business.data.finance.BalanceListInfo
import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.finance.BalanceListAdapter
import com.kotlin.suppliercenter.adapter.finance.BaseFinanceListAdapter
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListFragment

/**
 * 描述: 客户余额详情
 */
class BalanceFragment: BaseFinanceFilterListFragment<BalanceBean>()  {

    /**
     * Set by setupBottomOption; these two show the increase and decrease totals at the bottom.
     */
    var receiptAmountView:TextView? = null
    var payAmountView:TextView? = null
    /**
     * Set by setupHeader; updateRequest shows either timeView or the start/end pair, never both.
     */
    var timeView:TextView? = null
    var startTimeView:TextView? = null
    var endTimeView:TextView? = null

    override fun setupBottomOption(layoutBottomOption: LinearLayout?) {
        val view = LayoutInflater.from(context).inflate(R.layout.s_finance_list_bottom_one,layoutBottomOption,false)
        receiptAmountView = view.findViewById(R.id.receiptAmount)
        payAmountView = view.findViewById(R.id.payAmount)
        layoutBottomOption?.addView(view)
    }

    override fun setupHeader(layoutHeader: LinearLayout?) {
        val view = LayoutInflater.from(context).inflate(R.layout.s_finance_list_header_one,layoutHeader,false)

        timeView = view.findViewById(R.id.tv_time)
        startTimeView = view.findViewById(R.id.tv_start_time)
        endTimeView = view.findViewById(R.id.tv_end_time)
        // The shared header layout's column titles are renamed to "增加" (increase) and "减少"
        // (decrease) for balance movements.
        view.findViewById<TextView?>(R.id.receiptAmount)?.text = "增加"
        view.findViewById<TextView?>(R.id.payAmount)?.text = "减少"


        layoutHeader?.addView(view)
    }

    override fun createAdapter(): BaseFinanceListAdapter<BalanceBean>? = BalanceListAdapter()

    override fun onResultLoaded(result: BaseFinanceListInfoBean<BalanceBean>) {
        // The cast throws ClassCastException if the result is not a BalanceListInfo. Totals are
        // divided by 100 before display, e.g. a totalReceipt of 12345 is shown from 123.45.
        val info = result as BalanceListInfo
        receiptAmountView?.setPlainPriceText((info.totalReceipt.toString().parseDoubleOrZero() / 100).toString())
        // For example, "-2500" becomes "2500" and is shown from 25.0. replace removes every dash,
        // not only the leading one.
        info.totalConsume.toString().apply {
            // 减少金额为负数时去掉负号显示
            if (startsWith("-")) {
                payAmountView?.setPlainPriceText((replace("-","").parseDoubleOrZero() / 100).toString())
            } else {
                payAmountView?.setPlainPriceText((parseDoubleOrZero() / 100).toString())
            }
        }
    }

    override fun updateRequest(mCommonFinanceListReq: CommonFinanceListReq,result: BaseFinanceListInfoBean<BalanceBean>?) {
        // isCustomTime!! throws a NullPointerException if the request has no time mode set. A
        // false value shows only the quick-time label, and a true value shows only the range.
        timeView?.setVisibleOrGone(!mCommonFinanceListReq.isCustomTime!!)
        startTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        endTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)

        if (mCommonFinanceListReq.isCustomTime!!) {
            // The custom range shows the request's raw start and end values as strings, without
            // any formatting here.
            startTimeView?.text = mCommonFinanceListReq.startCreateAt.toString()
            endTimeView?.text = mCommonFinanceListReq.endCreateAt.toString()
        } else {
            timeView?.text = quickTimeTagText(mCommonFinanceListReq).toString()
        }
    }

    override fun injectComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.injectBalanceFragment(this)
    }

    /**
     * Relative request path that the base fragment uses to fetch this list.
     */
    override fun getRequestPath() = "web/finance-srv/v0/client/balance"
}
