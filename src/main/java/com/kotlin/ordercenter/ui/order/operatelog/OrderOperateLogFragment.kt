/*
 * Shows the operation log of one order as a vertical list. The owning screen supplies the order id
 * through restoreState. loadAsyncData sends a request for that order to the presenter, and the
 * reply arrives in onOrderOperationLogResult, which puts the log entries into the adapter.
 */
package com.kotlin.ordercenter.ui.order.operatelog

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.OrderOperateLogListAdapter
import com.kotlin.ordercenter.data.protocol.order.CommonOrderReq
import com.kotlin.ordercenter.data.protocol.order.OrderOperationLogInfo
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpFragment

class OrderOperateLogFragment : BaseOrderMvpFragment() {

    private lateinit var recyclerView : RecyclerView
    /**
     * -1 means no order has been handed over. Only restoreState changes it.
     */
    var orderId : Long = -1

    var adapter: OrderOperateLogListAdapter? = null

    /**
     * A null bundle leaves orderId unchanged. A bundle lacking "ORDERID" sets it back to -1.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            orderId = it.getLong("ORDERID", -1L)
        }
    }

    /**
     * Relies on initViews having already assigned the lateinit recyclerView.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        adapter = OrderOperateLogListAdapter()
        adapter?.openLoadAnimation(1)
        adapter?.setPreLoadNumber(1)
        recyclerView.adapter = adapter
    }

    override fun loadAsyncData() {
        // Nothing to load until an order id has been handed over
        if (orderId != -1L){
            // The order id is wrapped in a CommonOrderReq, and the reply comes back through
            // onOrderOperationLogResult.
            mPresenter.loadOrderOperationLog("web/order-srv/v1/Order/OrderOperationLog", CommonOrderReq(orderId))
           }
    }

    override fun getLayoutId() = R.layout.fragment_order_operate_log

    override fun setOrderComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
    }

    override fun onOrderOperationLogResult(path: String, result: OrderOperationLogInfo) {
        // A null logs field changes nothing, so the list keeps its previous rows and visibility.
        // An empty list hides the RecyclerView and clears the adapter.
        result.logs?.let {
            recyclerView.setVisibleOrGone(it.isNotEmpty())
            adapter?.setNewData(it)
        }
    }
}
