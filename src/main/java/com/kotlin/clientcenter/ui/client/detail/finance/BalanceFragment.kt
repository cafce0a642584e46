/*
 * Shows a client's balance records in the shared finance filter list, with a header holding the
 * date filter and column titles and a bottom bar holding two totals. initHeader and
 * initBottomOption inflate those views and keep them in the nullable fields. updatePageInfo and
 * onListResultReceived later fill the fields through safe calls, so nothing is written to a view
 * that was never bound. Amounts arrive as whole numbers and are divided by 100 before display.
 * Records come from requestPath, and BalanceListAdapter draws the rows.
 */
package com.kotlin.clientcenter.ui.client.detail.finance

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.BalanceBean
import com.kotlin.business.data.finance.BalanceListInfo
import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.finance.BalanceListAdapter
import com.kotlin.clientcenter.adapter.finance.BaseFinanceListAdapter
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.detail.finance.base.BaseFinanceFilterListFragment

/**
 * 客户余额界面
 */
class BalanceFragment : BaseFinanceFilterListFragment<BalanceBean>() {

    /**
     * Bound in initBottomOption; shows totalReceipt.
     */
    var receiptAmountView: TextView? = null//底部金额啦,金额的显示
    /**
     * Bound in initBottomOption; shows totalConsume without its sign.
     */
    var payAmountView: TextView? = null
    /**
     * Quick-range label, shown only when the request is not a custom time range.
     */
    var timeView: TextView? = null
    var startTimeView: TextView? = null
    var endTimeView: TextView? = null

    /**
     * The cast to BalanceListInfo throws ClassCastException for any other result type. Each total
     * is read as text, parsed, divided by 100 and shown, e.g. a totalReceipt of 12345 shows
     * 123.45.
     */
    override fun onListResultReceived(result: BaseFinanceListInfoBean<BalanceBean>) {
        val balanceListInfo = result as BalanceListInfo
        receiptAmountView?.setPlainPriceText((("${balanceListInfo.totalReceipt}".parseDoubleOrZero()/100).toString()))
        val consume =  "${balanceListInfo.totalConsume}"
        // The decrease column shows only the magnitude: "-2500" loses its minus sign and shows
        // 25.0, the same as "2500".
        if (consume.startsWith("-")){
            payAmountView?.setPlainPriceText(("${consume}".replace("-","").parseDoubleOrZero()/100).toString())
        }else{
            payAmountView?.setPlainPriceText((("${consume}".parseDoubleOrZero()/100).toString()))
        }
    }

    override fun updatePageInfo(mCommonFinanceListReq: CommonFinanceListReq,result: BaseFinanceListInfoBean<BalanceBean>?) {
        // isCustomTime must be non-null, because each !! throws otherwise. The quick label and the
        // start/end pair are never visible at the same time.
        timeView?.setVisibleOrGone(!mCommonFinanceListReq.isCustomTime!!)
        startTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        endTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        if (mCommonFinanceListReq.isCustomTime!!) { // 自定义时间
            startTimeView?.text =  mCommonFinanceListReq.startCreateAt.toString()
            endTimeView?.text = mCommonFinanceListReq.endCreateAt.toString()
        }else{
            timeView?.text =  getQuickTimeTagText(mCommonFinanceListReq).toString()
        }
    }

    override fun initBottomOption(layoutBottomOption: LinearLayout?) {//底部金额
        val bottomInfoView: View = LayoutInflater.from(context)
            .inflate(R.layout.c_finance_list_bottom_one, layoutBottomOption, false)
        receiptAmountView = bottomInfoView.findViewById(R.id.receiptAmount)
        payAmountView = bottomInfoView.findViewById(R.id.payAmount)
        layoutBottomOption?.addView(bottomInfoView)
    }

    override fun initHeader(layoutHeader: LinearLayout?) {//自定义头部界面和时间筛选
        val headerInfoView: View = LayoutInflater.from(context)
            .inflate(R.layout.c_finance_list_header_one, layoutHeader, false)
        timeView = headerInfoView.findViewById(R.id.tv_time)
        startTimeView = headerInfoView.findViewById(R.id.tv_start_time)
        endTimeView = headerInfoView.findViewById(R.id.tv_end_time)

        // The two amount columns of the shared header layout are retitled as increase and decrease
        // for this list.
        headerInfoView.findViewById<TextView>(R.id.receiptAmount)?.apply { // 表头列名
            text = "增加"
        }
        headerInfoView.findViewById<TextView>(R.id.payAmount)?.apply {
            text = "减少"
        }
        layoutHeader?.addView(headerInfoView)
    }

    /**
     * Endpoint that this list's records are requested from.
     */
    override val requestPath: String get() {
        return "web/finance-srv/v0/client/balance"
    }

    override fun setClientComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.inject(this)
    }


    override fun createListAdapter(): BaseFinanceListAdapter<BalanceBean>? {
        return BalanceListAdapter()
    }



}
