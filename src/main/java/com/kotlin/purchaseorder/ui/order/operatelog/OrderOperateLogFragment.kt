/*
 * Shows an order's operation log in a vertical list. initData takes the order id from the Bundle
 * the activity passes, initViews finds the RecyclerView and restoreState attaches the adapter.
 * loadAsyncData requests the log through the presenter, and onOrderOperationLogResult puts its
 * entries into the adapter.
 */
package com.kotlin.purchaseorder.ui.order.operatelog

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.OrderOperateLogListAdapter
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderReq
import com.kotlin.purchaseorder.data.protocol.order.OrderOperationLogInfo
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpFragment

class OrderOperateLogFragment : BaseOrderMvpFragment() {

    var listAdapter: OrderOperateLogListAdapter? = null

    private lateinit var recyclerView: RecyclerView

    /**
     * -1 means no order id was received and blocks the request in loadAsyncData.
     */
    var orderId: Long = -1

    override fun initData(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            orderId = it.getLong("ORDERID", -1)
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        //初始化Recycler View
        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Needs initViews to have assigned the lateinit recyclerView first, otherwise this line
        // throws.
        recyclerView.layoutManager = mLayoutManager
        listAdapter = OrderOperateLogListAdapter()
                .apply {
                    openLoadAnimation(1)
                }
        listAdapter?.setPreLoadNumber(1)
        recyclerView.adapter = listAdapter

    }

    override fun onOrderOperationLogResult(path: String, result: OrderOperationLogInfo) {
        // A null logs list leaves the list untouched, keeping whatever was shown before; an empty
        // list hides the RecyclerView.
        result.logs?.let {
            recyclerView.setVisibleOrGone(it.isNotEmpty())
            listAdapter?.setNewData(it)
        }

    }

    override fun loadAsyncData() {

        // The id is sent wrapped in a CommonOrderReq; with no id no request is made and the list
        // stays empty.
        if (orderId != -1L)
            mPresenter.loadOrderOperationLog(
                    "web/order-srv/v1/PurchaseOrder/OrderOperationLog",
                    CommonOrderReq(orderId)
            )

    }

    override fun getLayoutId() = R.layout.p_fragment_order_operate_log


    override fun initViews(view: View) {

        recyclerView = view.findViewById(R.id.recyclerView)
    }

    override fun injectOrderCenterComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectOrderOperateLogFragment(this)
    }


}
