/*
 * Handles a chosen stock entry by moving the current order to that entry's warehouse. It uses the
 * same presenter call as confirmation, with a different endpoint.
 */
package com.kotlin.ordercenter.ui.order.detail

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.ordercenter.data.protocol.order.CommonOrderReq

class SwitchWarehouseCallback(private val caller: OrderDetailActivity) : (StockBean) -> Unit {

    override fun invoke(stock: StockBean) {
        caller.stockWarehouseId = stock.warehouseId
        caller.presenter.confirmOrder("web/order-srv/v2/Order/SwitchWarehouse", CommonOrderReq(caller.orderIdValue, warehouseId = caller.stockWarehouseId))
    }
}
