/*
 * Lists a client's debit records and lets the user select them for batch verification. Each
 * DebitBean's isSelect flag and the adapter's selection result together hold the selection. A
 * bottom bar shows the selected total and has a select-all toggle and a Next action. The
 * select-all flag is checkoutView's selected state, and the total shown in selectAmountView is
 * read back as a number when checking out. Next opens the cashier screen through ARouter for a
 * result, and a RESULT_OK reply finishes the host activity.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.ToastUtils
import com.kotlin.business.data.finance.BatchReceiptType
import com.kotlin.business.data.finance.DebitBean
import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.finance.BaseFinanceListAdapter
import com.kotlin.suppliercenter.adapter.finance.ReceiptVerificationListAdapter
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListFragment

class ReceiptVerificationFragment : BaseFinanceFilterListFragment<DebitBean>() {

    companion object {
        /**
         * The cap on selected records is enforced in three places: the select-all toggle, Next,
         * and the adapter's add callback.
         */
        const val MAX_SELECT_COUNT = 100
        /**
         * Only this request code is matched in onActivityResult.
         */
        val REQUEST_CODE_CHECKOUT = 0x01
    }

    var checkoutLayout: View? = null
    var nextLayout: View? = null

    var checkoutView: TextView? = null
    var selectAmountView: TextView? = null
    var timeView: TextView? = null
    var startTimeView: TextView? = null
    var endTimeView: TextView? = null

    /**
     * Set from the "client" argument in initData; when it is null, Next does nothing.
     */
    var client: Client? = null

    override fun getRequestPath(): String = "web/finance-srv/v0/client/suppliersdebit"

    override fun injectComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.injectReceiptVerification(this)
    }

    override fun setupBottomOption(layoutBottomOption: LinearLayout?) {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.s_finance_list_bottom_three, layoutBottomOption, false)

        selectAmountView = contentView.findViewById(R.id.tvSelectMount)
        checkoutView = contentView.findViewById(R.id.itemCheckout)

        checkoutLayout = contentView.findViewById(R.id.itemCheckoutLayout)
        nextLayout = contentView.findViewById(R.id.NextLayout)

        checkoutLayout?.setOnClickListener {
            // The toggle either clears every selection and resets the total to 0, or selects up to
            // the remaining cap and recomputes the total.
            if (checkoutView?.isSelected!!) {
                adapter?.data?.forEach {
                    it.isSelect = false
                }
                adapter?.notifyDataSetChanged()
                setAmountText("0")
                checkoutView?.isSelected = false
            } else {
                // Example: with 30 already selected, at most 70 more unselected rows are marked.
                val selectCount = (adapter as ReceiptVerificationListAdapter).getSelectionResult()?.selectDebitIds?.size ?: 0
                adapter?.data?.filter {
                    !it.isSelect
                }?.take(MAX_SELECT_COUNT - selectCount)?.forEach {
                    it.isSelect = true
                }
                adapter?.notifyDataSetChanged()
                // The total is recomputed from every selected bean, with cents divided by 100, so
                // 2500 and 1000 give 35.0, which setAmountText then formats.
                setAmountText((adapter?.data?.filter { it.isSelect }?.sumByDouble { (it?.debitAmount ?: 0L).toString().parseDoubleOrZero().div(100) } ?: 0).toString())
                checkoutView?.isSelected = true
            }
        }

        nextLayout?.setOnClickListener {
            client?.let {
                val selectedAdapter = adapter as ReceiptVerificationListAdapter
                val selectedIds = selectedAdapter.getSelectionResult()?.selectDebitIds
                // The selected count is turned into a Double to compare it with the cap.
                val size = selectedIds?.size.toString().parseDoubleOrZero()
                if (size > MAX_SELECT_COUNT) {
                    showErrorDialog("一次最多只能核销100条记录")
                    return@let
                }
                // The amount comes from the displayed text, so only a positive shown total lets
                // checkout proceed.
                val amount = selectAmountView?.text?.toString().parseDoubleOrZero()
                if (amount > 0.0) {
                    val fragment = ARouter.getInstance().build("/purchase/orderCenter/activity/receipt_verification_cashier")
                        .withInt("BATCHRECEIPTTYPE", BatchReceiptType.receiptTypeIdList.key)
                    val postcard = fragment
                        .withSerializable("USERINFO", it.apply { debt = selectAmountView?.text?.toString()?.parseDoubleOrZero() })
                        .withStringArrayList("DEBITIDLIST", selectedIds)
                    // completion resolves the route's destination class, so a plain Intent can be
                    // started from this fragment and the result comes back to its
                    // onActivityResult.
                    LogisticsCenter.completion(postcard)
                    val intent = Intent(activity, postcard.destination)
                    intent.putExtras(postcard.extras)
                    startActivityForResult(intent, REQUEST_CODE_CHECKOUT)
                } else {
                    ToastUtils.showMessage("请选择欠款单据")
                }
            }
        }
        layoutBottomOption?.addView(contentView)
    }

    override fun setupHeader(layoutHeader: LinearLayout?) {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.s_finance_list_header_one, layoutHeader, false)
        timeView = contentView.findViewById(R.id.tv_time)
        startTimeView = contentView.findViewById(R.id.tv_start_time)
        endTimeView = contentView.findViewById(R.id.tv_end_time)
        layoutHeader?.addView(contentView)
    }

    override fun createAdapter(): BaseFinanceListAdapter<DebitBean>? =
        ReceiptVerificationListAdapter({ debitAmount, isAdd ->
            setAmountText(debitAmount.toString())
            if (!isAdd) {
                checkoutView?.isSelected = isAdd
            }
        }, {
            // returns true when the selection limit has been reached
            if (it && (adapter as ReceiptVerificationListAdapter).getSelectionResult()?.selectDebitIds?.size.toString().parseDoubleOrZero() >= MAX_SELECT_COUNT) {
                showErrorDialog("一次最多只能核销100条记录")
                true
            } else {
                false
            }
        })

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Only a Serializable "client" argument is taken, and it must be a Client or the cast
        // throws.
        arguments?.getSerializable("client")?.let {
            client = it as Client
        }
    }

    override fun onResultLoaded(result: BaseFinanceListInfoBean<DebitBean>) {
        // While select-all is on, each loaded page has its rows auto-selected up to the remaining
        // cap.
        if (checkoutView?.isSelected!!) {
            val selectCount = (adapter as ReceiptVerificationListAdapter).getSelectionResult()?.selectDebitIds?.size ?: 0
            val sumAmount = result.dataList?.take(MAX_SELECT_COUNT - selectCount)?.also {
                it.forEach {
                    it.isSelect = true
                }
            }?.sumByDouble { (it?.debitAmount ?: 0L).toString().parseDoubleOrZero().div(100) }
            // When loading more, the page sum is added to the shown total, so 35.00 plus 12.5
            // gives 47.5; otherwise the page sum replaces the total.
            setAmountText(
                if (isLoadingMore)
                    (selectAmountView?.text?.toString()?.parseDoubleOrZero().toString().parseDoubleOrZero() + sumAmount.toString().parseDoubleOrZero()).toString() else
                    (sumAmount ?: 0).toString()
            )
        } else if (isRefreshing) {
            setAmountText("0")
        }
    }

    override fun updateRequest(mCommonFinanceListReq: CommonFinanceListReq, result: BaseFinanceListInfoBean<DebitBean>?) {
        // Unlike the receipt list, the quick-range label is hidden in custom mode, and only the
        // two dates are shown.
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
     * Every update of the selected total goes through here, so it always shows with
     * formatDecimal(2).
     */
    private fun setAmountText(amount: String) {
        selectAmountView?.text = amount.formatDecimal(2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful checkout closes the hosting activity, not just this fragment.
        if (requestCode == REQUEST_CODE_CHECKOUT && resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }

}
