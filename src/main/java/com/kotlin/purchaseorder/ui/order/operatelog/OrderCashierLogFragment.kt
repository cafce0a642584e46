/*
 * Shows an order's payment receipt entries in a vertical list. The hosting activity passes the
 * order id through initData. initViews finds the RecyclerView, restoreState attaches the adapter,
 * loadAsyncData asks the presenter for receipts and onDebitReceiptListResult fills the adapter
 * with them.
 */
package com.kotlin.purchaseorder.ui.order.operatelog

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.finance.base.DebitReceiptPaymentBean
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.CashierLogListAdapter
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpFragment

class OrderCashierLogFragment : BaseOrderMvpFragment() {

    var listAdapter: CashierLogListAdapter? = null

    /**
     * Stays -1 when no id was supplied, and -1 is the marker that stops loadAsyncData from making
     * a request.
     */
    var orderId: Long = -1

    /**
     * The Bundle here carries the order id handed over by the activity, not saved state; a null
     * Bundle leaves orderId at -1.
     */
    override fun initData(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            orderId = it.getLong("ORDERID", -1)
        }

    }

    private lateinit var recyclerView: RecyclerView

    override fun restoreState(savedInstanceState: Bundle?) {
        //初始化Recycler View
        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // recyclerView is lateinit, so initViews must already have assigned it or this access
        // throws.
        recyclerView.layoutManager = mLayoutManager
        listAdapter = CashierLogListAdapter()
                .apply {
                    openLoadAnimation(1)
                }
        listAdapter?.setPreLoadNumber(1)
        recyclerView.adapter = listAdapter
    }

    override fun loadAsyncData() {


        // With no order id the request is skipped entirely and the list stays empty.
        if (orderId != -1L)
            mPresenter.loadDebitReceipts("web/finance-srv/v0/client/debitPayment", orderId)

    }

    override fun onDebitReceiptListResult(path: String, result: List<DebitReceiptPaymentBean>) {
        // An empty result sets the list to gone rather than showing an empty RecyclerView; a
        // non-empty one makes it visible again.
        recyclerView.setVisibleOrGone(result.isNotEmpty())
        listAdapter?.setNewData(result)

    }

    override fun getLayoutId() = R.layout.p_fragment_order_cashier_log


    override fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
    }

    override fun injectOrderCenterComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectOrderCashierLogFragment(this)
    }


}
