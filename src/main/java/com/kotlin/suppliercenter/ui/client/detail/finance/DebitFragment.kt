/*
 * Shows a client's debit records as a filterable finance list and lets the user open the purchase
 * order behind each one. As with the balance list, the setup methods inflate the header and bottom
 * views into nullable fields. onResultLoaded writes the payable and owed totals, and updateRequest
 * writes the client's total balance and switches between the quick-time label and the custom
 * range. The adapter's click listener is the only navigation: it opens the order detail route for
 * records that carry an order id and are not initial debits.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance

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
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.finance.BaseFinanceListAdapter
import com.kotlin.suppliercenter.adapter.finance.DebitListAdapter
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListFragment

class DebitFragment: BaseFinanceFilterListFragment<DebitBean>()  {

    var receiptAmountView:TextView? = null
    var payAmountView:TextView? = null
    var timeView:TextView? = null
    var startTimeView:TextView? = null
    var endTimeView:TextView? = null
    /**
     * Container of the custom range. updateRequest shows or hides it together with the start and
     * end views.
     */
    var customTimeLayout:View? = null
    /**
     * Filled in updateRequest rather than onResultLoaded, from the result's totalBalance.
     */
    var balanceView:TextView? = null

    override fun setupBottomOption(layoutBottomOption: LinearLayout?) {
        val view = LayoutInflater.from(context).inflate(R.layout.s_finance_list_bottom_one,layoutBottomOption,false)
        receiptAmountView = view.findViewById(R.id.receiptAmount)
        payAmountView = view.findViewById(R.id.payAmount)
        layoutBottomOption?.addView(view)
    }

    override fun setupHeader(layoutHeader: LinearLayout?) {
        val view = LayoutInflater.from(context).inflate(R.layout.s_finance_list_header_four,layoutHeader,false)

        timeView = view.findViewById(R.id.tv_time)
        startTimeView = view.findViewById(R.id.tv_start_time)
        endTimeView = view.findViewById(R.id.tv_end_time)
        customTimeLayout = view.findViewById(R.id.layoutCustomTime)
        // The header columns are labelled "应付" (payable) and "欠款" (owed) for this list.
        view.findViewById<TextView?>(R.id.receiptAmount)?.text = "应付"
        view.findViewById<TextView?>(R.id.payAmount)?.text = "欠款"
        balanceView = view.findViewById(R.id.tvClientBalance)

        layoutHeader?.addView(view)
    }

    override fun createAdapter(): BaseFinanceListAdapter<DebitBean>? {
        return DebitListAdapter().apply {
            // data[position] is read from the adapter, so the position must match the current
            // list.
            setOnItemClickListener { adapter, view, position ->
                val debit = data[position]
                // 期初欠款没有对应订单，不跳转订单详情
                debit?.orderId?.apply {
                    // A null debitType is treated as not initial, so such records still open the
                    // order detail.
                    if (debit.debitType == null || debit.debitType != HttpBusinessConstant.DEBIT_TYPE_INITIAL) {
                        ARouter.getInstance().build("/purchase/orderCenter/activity/order_detail")
                            .withLong("ORDERID",this)
                            .withInt("ORDERTYPE",1)
                            .navigation()
                    }
                }
            }
        }
    }

    override fun onResultLoaded(result: BaseFinanceListInfoBean<DebitBean>) {
        // The cast throws if the result is not a DebitListInfo. Unlike the balance list, no minus
        // sign is removed, so a totalDebitAmount of "-5000" is shown from -50.0.
        val info = result as DebitListInfo
        receiptAmountView?.setPlainPriceText((info.totalOrderAmount.toString().parseDoubleOrZero() / 100).toString())
        payAmountView?.setPlainPriceText((info.totalDebitAmount.toString().parseDoubleOrZero() / 100).toString())
    }

    override fun updateRequest(mCommonFinanceListReq: CommonFinanceListReq,result: BaseFinanceListInfoBean<DebitBean>?) {
        // Skipped when the result is null or of another type, so the previous balance stays. A
        // null totalBalance makes the whole chain null, which clears the text. For example, 12345
        // multiplied by "0.01" is then formatted by formatDouble.
        if (result is DebitListInfo) {
            balanceView?.text = result.totalBalance?.toString()?.multiplyStrings("0.01")?.formatDouble()
        }

        // isCustomTime!! throws a NullPointerException when the time mode is unset. True shows the
        // range views and their container; false shows only the quick label.
        timeView?.setVisibleOrGone(!mCommonFinanceListReq.isCustomTime!!)
        startTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        endTimeView?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        customTimeLayout?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)

        if (mCommonFinanceListReq.isCustomTime!!) {
            startTimeView?.text = mCommonFinanceListReq.startCreateAt.toString()
            endTimeView?.text = mCommonFinanceListReq.endCreateAt.toString()
        } else {
            timeView?.text = quickTimeTagText(mCommonFinanceListReq).toString()
        }
    }

    override fun injectComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.injectDebit(this)
    }

    /**
     * Relative request path that the base fragment uses to fetch the debit list.
     */
    override fun getRequestPath() = "web/finance-srv/v0/client/suppliersdebit"
}
