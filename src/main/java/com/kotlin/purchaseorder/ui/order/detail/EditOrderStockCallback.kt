/*
 * Stock-selection callback for editing: it saves the chosen warehouse on the activity, then asks
 * the presenter for the common order tagged "edit_order" using that warehouse.
 */
package com.kotlin.purchaseorder.ui.order.detail

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderReq

class EditOrderStockCallback(private val activity: OrderDetailActivity) : (StockBean) -> Unit {
    override fun invoke(stockBean: StockBean) {
        activity.warehouseId = stockBean.warehouseId
        activity.presenter.fetchCommonOrder("edit_order", CommonOrderReq(activity.orderId, warehouseId = activity.warehouseId))
    }
}
