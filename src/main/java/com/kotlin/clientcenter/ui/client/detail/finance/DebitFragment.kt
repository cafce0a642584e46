/*
 * Shows a client's debit records in the shared finance filter list, with a header holding the
 * client balance, date filter and column titles, a bottom bar with order and debit totals, and
 * rows that open an order's detail screen when tapped. initHeader and initBottomOption bind the
 * nullable view fields. updatePageInfo and onListResultReceived fill them later through safe
 * calls. The totals and the balance arrive as whole numbers and are scaled by 1/100 for display.
 */
package com.kotlin.clientcenter.ui.client.detail.finance

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.multiplyStrings
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.DebitBean
import com.kotlin.business.data.finance.DebitListInfo
import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.finance.BaseFinanceListAdapter
import com.kotlin.clientcenter.adapter.finance.DebitListAdapter
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.detail.finance.base.BaseFinanceFilterListFragment

/**
 * 客户欠款记录界面，客户欠款汇总
 */
class DebitFragment : BaseFinanceFilterListFragment<DebitBean>() {

    var receiptAmountView: TextView? = null//底部金额啦,金额的显示
    var payAmountView: TextView? = null
    var timeView: TextView? = null
    var startTimeView: TextView? = null
    var endTimeView: TextView? = null
    /**
     * Bound in initHeader; shows clientBalance multiplied by 0.01.
     */
    var clientBalanceView: TextView? = null
    /**
     * Holds the start and end date views, so the two are shown or hidden together.
     */
    var customTimeLayout: View? = null

    /**
     * The cast to DebitListInfo throws ClassCastException for any other result type. Both totals
     * are parsed and divided by 100, e.g. a totalDebitAmount of 5000 shows 50.0. Unlike
     * BalanceFragment, no sign is stripped.
     */
    override fun onListResultReceived(result: BaseFinanceListInfoBean<DebitBean>) {
        val debitListInfo = result as DebitListInfo
        receiptAmountView?.setPlainPriceText((("${debitListInfo.totalOrderAmount}".parseDoubleOrZero()/100).toString()))
        payAmountView?.setPlainPriceText((("${debitListInfo.totalDebitAmount}".parseDoubleOrZero()/100).toString()))
    }

    override fun updatePageInfo(mCommonFinanceListReq: CommonFinanceListReq,result: BaseFinanceListInfoBean<DebitBean>?) {
        // The balance is refreshed only when the result is a DebitListInfo; a null or other result
        // leaves the previous text. If clientBalance is null, the chain sets null text. For
        // example, 12345 times "0.01" gives 123.45, which formatDouble then formats.
        if (result is DebitListInfo) {
            clientBalanceView?.text = result.clientBalance?.toString()?.multiplyStrings("0.01")?.formatDouble()
        }
        //===========时间
        timeView?.setVisibleOrGone(!mCommonFinanceListReq.isCustomTime!!)//快捷筛选日期时间啦
        // isCustomTime must be non-null, because each !! throws otherwise. The quick label and the
        // custom range are never visible at the same time.
        customTimeLayout?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)//自定义筛选界面，包含两个日期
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

    override fun initHeader(layoutHeader: LinearLayout?) {//客户中心欠款头部前面的布局
        val headerInfoView: View = LayoutInflater.from(context)
            .inflate(R.layout.c_finance_list_header_four, layoutHeader, false)
        timeView = headerInfoView.findViewById(R.id.tv_time)
        startTimeView = headerInfoView.findViewById(R.id.tv_start_time)
        endTimeView = headerInfoView.findViewById(R.id.tv_end_time)
        customTimeLayout = headerInfoView.findViewById(R.id.layoutCustomTime)
        clientBalanceView = headerInfoView.findViewById(R.id.tvClientBalance)
        headerInfoView.findViewById<TextView>(R.id.receiptAmount)?.apply { // 表头列名
            text = "应收"
        }
        headerInfoView.findViewById<TextView>(R.id.payAmount)?.apply {
            text = "欠款"
        }
        layoutHeader?.addView(headerInfoView)
    }

    override fun createListAdapter(): BaseFinanceListAdapter<DebitBean>? {
        val adapter = DebitListAdapter()
        // A tap opens order detail only when the row has an orderId and its debitType is absent or
        // differs from DEBIT_TYPE_INITIAL; taps on other rows do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = adapter.data[position]
            if (bean != null &&  bean.orderId != null) {
                if (bean.debitType == null || bean.debitType!! != HttpBusinessConstant.DEBIT_TYPE_INITIAL) {
                    // Passes the order id under ORDERID and a fixed ORDERTYPE of 1 to the order
                    // detail route.
                    ARouter.getInstance().build("/orderCenter/activity/order_detail").withLong("ORDERID",bean.orderId!!).withInt("ORDERTYPE",1).navigation()
                }
            }
        }
        return adapter
    }

    /**
     * Endpoint that this list's records are requested from.
     */
    override val requestPath: String get() {
        return "web/finance-srv/v0/client/debit"
    }

    override fun setClientComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.inject(this)
    }


}
