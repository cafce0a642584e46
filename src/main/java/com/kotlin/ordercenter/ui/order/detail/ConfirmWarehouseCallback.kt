/*
 * Handles a chosen stock entry by confirming the current order against that entry's warehouse
 * through the screen's presenter.
 */
package com.kotlin.ordercenter.ui.order.detail

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.ordercenter.data.protocol.order.CommonOrderReq

class ConfirmWarehouseCallback(private val caller: OrderDetailActivity) : (StockBean) -> Unit {

    override fun invoke(stock: StockBean) {
        // Stored first, because the request below reads the id back from the activity.
        caller.stockWarehouseId = stock.warehouseId
        caller.presenter.confirmOrder("web/order-srv/v2/Order/Confirm", CommonOrderReq(caller.orderIdValue, warehouseId = caller.stockWarehouseId))
    }
}
