/*
 * Stock-selection callback for stocking in: it records the picked warehouse on the activity, then
 * requests the common order tagged "in_stock" with it.
 */
package com.kotlin.purchaseorder.ui.order.detail

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderReq

class InStockStockCallback(private val activity: OrderDetailActivity):(StockBean)->Unit {
    override fun invoke(stockBean: StockBean) {
        activity.warehouseId = stockBean.warehouseId
        activity.presenter.fetchCommonOrder("in_stock", CommonOrderReq(activity.orderId, warehouseId = activity.warehouseId))
    }
}
