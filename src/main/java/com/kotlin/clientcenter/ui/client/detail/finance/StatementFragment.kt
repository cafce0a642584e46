/*
 * Shows a client's statement as a filterable finance list. onTransListResult turns the transaction
 * response for requestPath into a StatementModelListInfo, with one order-type row per order, and
 * passes it with the adapter and item list to handleListResult. initHeader and initBottomOption
 * inflate views into the base class's containers and keep their TextViews in fields.
 * onListResultReceived uses those fields to show the two totals, and updatePageInfo uses them to
 * show either a quick time tag or a custom start and end time. The fields stay null until those
 * init methods run, and the safe calls skip updates until then.
 */
package com.kotlin.clientcenter.ui.client.detail.finance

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
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.finance.BaseFinanceListAdapter
import com.kotlin.clientcenter.adapter.finance.StatementListAdapter
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.detail.finance.base.BaseFinanceFilterListFragment

class StatementFragment : BaseFinanceFilterListFragment<StatementModel>() {

    override fun setClientComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.inject(this)
    }

    override fun createListAdapter(): BaseFinanceListAdapter<StatementModel>? {
        return StatementListAdapter()
    }

    /**
     * Only a path equal to requestPath is handled; results for any other path are ignored.
     */
    override fun onTransListResult(path: String, result: TransListInfo) {
        when (path) {
            "web/finance-srv/v0/client/trans" -> {
                // data is set to an empty list first so the add calls have a target; a null
                // result.data leaves it empty while count and totals are still copied.
                val mModelListInfo = StatementModelListInfo().apply {
                    data = ArrayList()
                    count = result.count
                    // The end total goes to endTotalDebitAmount and the start total to
                    // startTotalDebitAmount, which onListResultReceived later reads.
                    endTotalDebitAmount = result.endTotalAmount
                    startTotalDebitAmount = result.startTotalAmount
                }
                result.data?.forEach {
                    // Should and real amounts both come from the same formatted order total.
                    mModelListInfo.data?.add(
                        StatementModel(
                            StatementModelType.OrderType.type,
                            StatementModelType.OrderType.value,
                            orderNo = it.orderNo,
                            updatedAt = it.updatedAt,
                            shouldAmount = it.totalAmount.formatDouble(),
                            realAmount = it.totalAmount.formatDouble()
                        )
                    )
                }
                handleListResult(
                    mModelListInfo,
                    listAdapter,
                    mItemList
                )
            }

        }
    }

    override val requestPath: String get() {
        return "web/finance-srv/v0/client/trans"
    }

    override fun initHeader(layoutHeader: LinearLayout?) {
        // Inflated with attachToRoot false and then added by hand; if layoutHeader is null the
        // fields are still set but nothing is shown.
        LayoutInflater.from(context)
            .inflate(R.layout.c_finance_list_header_one, layoutHeader, false)
            .apply {
                mTvTime = findViewById(R.id.tv_time)
                mTvStartTime = findViewById(R.id.tv_start_time)
                mTvEndTime = findViewById(R.id.tv_end_time)
                // Overrides the layout's column labels for this statement view.
                findViewById<TextView>(R.id.receiptAmount)?.text = "应收"
                findViewById<TextView>(R.id.payAmount)?.text = "收款"
            }.also { layoutHeader?.addView(it) }
    }


    override fun initBottomOption(layoutBottomOption: LinearLayout?) {
        LayoutInflater
            .from(context)
            .inflate(
                R.layout.c_finance_list_bottom_two, layoutBottomOption, false
            ).apply {
                mReceiptAmount = findViewById(R.id.receiptAmount)
                mPayAmount = findViewById(R.id.payAmount)
            }.also { layoutBottomOption?.addView(it) }
    }

    var mReceiptAmount: TextView? = null
    var mPayAmount: TextView? = null
    var mTvTime: TextView? = null
    var mTvStartTime: TextView? = null
    var mTvEndTime: TextView? = null

    override fun onListResultReceived(result: BaseFinanceListInfoBean<StatementModel>) {
        val mModelListInfo = result as StatementModelListInfo
        // Amounts are divided by 100 before display, e.g. a start total of 12345 is shown as
        // 123.45. The receipt view shows the start total and the pay view the end total.
        mReceiptAmount?.setPlainPriceText(
            (mModelListInfo.startTotalDebitAmount.toString().parseDoubleOrZero() / 100).toString()
        )
        mPayAmount?.setPlainPriceText(
            (mModelListInfo.endTotalDebitAmount.toString().parseDoubleOrZero() / 100).toString()
        )
    }

    override fun updatePageInfo(
        mCommonFinanceListReq: CommonFinanceListReq,
        result: BaseFinanceListInfoBean<StatementModel>?
    ) {
        // isCustomTime must be non-null here, otherwise each !! throws; it decides which time
        // views are visible.
        mTvTime?.setVisibleOrGone(!mCommonFinanceListReq.isCustomTime!!)
        mTvStartTime?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        mTvEndTime?.setVisibleOrGone(mCommonFinanceListReq.isCustomTime!!)
        if (mCommonFinanceListReq.isCustomTime!!) {
            mTvStartTime?.text = mCommonFinanceListReq.startCreateAt.toString()
            mTvEndTime?.text = mCommonFinanceListReq.endCreateAt.toString()
        } else {
            // In quick-time mode only the single tag text is shown, taken from the base class for
            // the current request.
            mTvTime?.text = getQuickTimeTagText(mCommonFinanceListReq).toString()
        }
    }

}
