/*
 * Lists a client's debit records through the shared finance filter list and lets the user select
 * some of them. A bottom bar shows the selected total and offers select-all and next buttons. On
 * next, the selected ids and the total are sent to a cashier screen through ARouter. The bar's
 * views are inflated in initBottomOption, and onListResultReceived, the adapter callback and the
 * click listeners all read them afterwards. The select-all state lives only in
 * checkoutView.isSelected and is copied into each item's isSelect, both when it is toggled and
 * when new pages arrive.
 */
package com.kotlin.clientcenter.ui.client.detail.finance

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.utils.ToastUtils
import com.kotlin.business.data.finance.BatchReceiptType
import com.kotlin.business.data.finance.DebitBean
import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.finance.BaseFinanceListAdapter
import com.kotlin.clientcenter.adapter.finance.ReceiptVerificationListAdapter
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.detail.finance.base.BaseFinanceFilterListFragment

class ReceiptVerificationListFragment : BaseFinanceFilterListFragment<DebitBean>(){
    /**
     * 选中的金额
     */
    var selectAmountView: TextView? = null

    /**
     * 是否全选
     */
    var checkoutView: TextView? = null

    /**
     * 全选按钮
     */
    var checkoutLayout: View? = null

    /**
     * 下一步按钮
     */
    var nextLayout: View? = null

    /**
     * Filled from the "client" argument. The next button does nothing while this is null, and the
     * client's debt field is overwritten with the displayed total before it is sent on.
     */
    var client: Client? = null


    companion object {
        /**
         * Only a result with this code makes onActivityResult reload the list.
         */
        private const val REQUEST_CODE = 100
        fun getRequestCodeValue():Int{
            return REQUEST_CODE
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        arguments?.let {
            // The argument is cast straight to Client, so an absent argument simply leaves client
            // null.
            it.getSerializable("client")?.let { serializable ->
                this.client = serializable as Client
            }
        }
    }

    override val requestPath: String get() {
        return "web/finance-srv/v0/client/debit"
    }

    /**
     * Left empty, so page info carried by a result changes nothing on this screen.
     */
    override fun updatePageInfo(
        mCommonFinanceListReq: CommonFinanceListReq,
        result: BaseFinanceListInfoBean<DebitBean>?
    ) {

    }

    /**
     * Expects initBottomOption to have run already, because checkoutView is read with !!. With
     * select-all on, newly loaded items are marked selected so the list matches the bar.
     */
    override fun onListResultReceived(result: BaseFinanceListInfoBean<DebitBean>) {
        if (checkoutView!!.isSelected) {
            result.dataList?.let {
                for (item in it) {
                    item.isSelect = true
                }
            }
            // 欠款金额以分为单位，换算成元后求和
            val mount = result.dataList?.sumOf {
                (it.debitAmount ?: 0L).toString().parseDoubleOrZero() / 100
            }

            // Each debitAmount is divided by 100, and on load-more the page sum is added to the
            // total already shown. For example, a shown 50.00 plus a page with debitAmount 12345
            // and 655 gives 50 + 123.45 + 6.55 = 180.00. A fresh load shows only the page sum, or
            // 0 when dataList is null.
            setAmount((if (loadingMore){
                selectAmountView?.text?.toString()?.parseDoubleOrZero().toString().parseDoubleOrZero() +
                        mount.toString().parseDoubleOrZero()
            }else mount?:0).toString())
        } else if (!loadingMore) {
            // Without select-all, a fresh load resets the total to 0, while load-more keeps the
            // total of the rows picked by hand.
            setAmount("0")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            loadAsyncData()
        }
    }


    override fun setClientComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.inject(this)
    }


    override fun createListAdapter(): BaseFinanceListAdapter<DebitBean>? {
        // The adapter reports the new selected total and whether the touched row is now selected.
        // A false flag switches select-all off; a true flag leaves it as it was, even if every row
        // ends up selected.
        return ReceiptVerificationListAdapter(handleMethod = { selectAmount, isSelectCheckoutItem ->
            setAmount(selectAmount.toString())
            if (!isSelectCheckoutItem) {
                checkoutView?.isSelected = isSelectCheckoutItem
            }
        })
    }

    override fun initBottomOption(layoutBottomOption: LinearLayout?) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.c_finance_list_bottom_three, layoutBottomOption, false)
        this.selectAmountView = view.findViewById(R.id.tvSelectMount)
        this.checkoutView = view.findViewById(R.id.itemCheckout)
        this.checkoutLayout = view.findViewById(R.id.itemCheckoutLayout)
        this.nextLayout = view.findViewById(R.id.NextLayout)

        checkoutLayout?.setOnClickListener { it ->
            if (!checkoutView!!.isSelected) {
                listAdapter?.data?.let {
                    for (item in it) {
                        item.isSelect = true
                    }
                }
                listAdapter?.notifyDataSetChanged()
                // 欠款金额以分为单位，换算成元后求和
                val selectAmount = listAdapter?.data?.sumOf {
                    (it.debitAmount ?: 0L).toString().parseDoubleOrZero() / 100
                }?:0
                setAmount(selectAmount.toString())
                checkoutView?.isSelected = true
            } else {
                listAdapter?.data?.let {
                    for (item in it) {
                        item.isSelect = false
                    }
                }
                listAdapter?.notifyDataSetChanged()
                setAmount("0")
                checkoutView?.isSelected = false
            }
        }

        nextLayout?.setOnClickListener { it ->
            if (this.client != null) {

                // Casts to the adapter type created in createListAdapter; the ids come from its
                // selection model.
                val mutableList=(listAdapter as  ReceiptVerificationListAdapter).buildSelectedModel()?.selectDebitIds

                // The list size is turned into a number, and more than 100 selected ids stops here
                // with a toast.
                if(mutableList?.size.toString().parseDoubleOrZero()>100){
                    showFragmentToast("一次最多只能核销100条记录")
                    return@setOnClickListener
                }

                val amount = selectAmountView?.text?.toString()
                // The total is read back from the displayed text, so only a positive shown amount
                // lets the user proceed.
                if (amount.parseDoubleOrZero() > 0) {
                    ARouter.getInstance().build("/orderCenter/activity/receipt_verification_cashier")
                        .withInt("BATCHRECEIPTTYPE", BatchReceiptType.receiptTypeIdList.key)//核销类型
                        .withSerializable("USERINFO",
                            client?.apply {
                                // apply changes the held client object itself, setting its debt to
                                // the displayed total before it is put into the route.
                                debt = this@ReceiptVerificationListFragment.selectAmountView?.text?.toString()?.parseDoubleOrZero()
                            })
                        .withStringArrayList("DEBITIDLIST",
                            mutableList)
                        .navigation()
                    // The hosting activity finishes after navigating, so this list is not returned
                    // to.
                    this@ReceiptVerificationListFragment.activity?.finish()
                }else {
                    ToastUtils.showMessage("请选择欠款单据")
                }

            }
        }

        layoutBottomOption?.addView(view)
    }

    override fun initHeader(layoutHeader: LinearLayout?) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.c_finance_list_header_three, layoutHeader, false)
        layoutHeader?.addView(view)
    }

    /**
     * Every total shown on the bar goes through formatDecimal(2) here.
     */
    private fun setAmount(amount: String) {
        selectAmountView?.text = amount.formatDecimal(2)
    }
}
