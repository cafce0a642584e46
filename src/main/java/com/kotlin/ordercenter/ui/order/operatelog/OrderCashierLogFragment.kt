/*
 * Shows the payment receipts for one order as a vertical list. The owning screen hands over the
 * order id through restoreState. loadAsyncData asks the presenter for the receipts only when an id
 * is set, and the presenter's answer comes back through onDebitReceiptListResult, which fills the
 * adapter.
 */
package com.kotlin.ordercenter.ui.order.operatelog

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.base.DebitReceiptPaymentBean
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.CashierLogListAdapter
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpFragment

class OrderCashierLogFragment : BaseOrderMvpFragment() {

    private lateinit var recyclerView : RecyclerView
    /**
     * -1 means no order has been handed over. Only restoreState changes it.
     */
    var orderId = -1L

    var adapter : CashierLogListAdapter? = null

    /**
     * A null bundle leaves orderId as it is. A bundle without "ORDERID" resets it to -1, which
     * stops loading.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            orderId = it.getLong("ORDERID",-1L)
        }

    }

    /**
     * recyclerView is lateinit, so initViews must already have run or this line throws.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        adapter = CashierLogListAdapter()
        adapter?.openLoadAnimation(1)
        adapter?.setPreLoadNumber(1)
        recyclerView.adapter = adapter
    }

    override fun loadAsyncData() {
        // Nothing to load until an order id has been handed over
        if (orderId != -1L){
            // The receipts come back through onDebitReceiptListResult, not as a return value.
            mPresenter.loadDebitReceipts("web/finance-srv/v0/client/debitReceipt",orderId)
        }
    }

    override fun getLayoutId() = R.layout.fragment_order_cashier_log

    override fun setOrderComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
    }


    override fun onDebitReceiptListResult(path: String, result: List<DebitReceiptPaymentBean>) {
        // An empty result hides the list. The adapter is still given the empty list, so old rows
        // are cleared.
        recyclerView.setVisibleOrGone(result.isNotEmpty())
        adapter?.setNewData(result)
    }

}
