/*
 * Applies a stock-in warehouse pick by storing the chosen warehouse's id and name on the fragment
 * and showing the name. It then posts the fragment's billingWarehouseId on the bus.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import app.state.PositionHolder
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.rx.bus.Bus

class WarehouseSelectListener(private val stockList: List<StockBean>, private val fragment: BillingFragment) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // The position lines up with stockList because the popup names were built from it in the
        // same order.
        val stockBean = stockList[i]
        fragment.stockInWarehouseId = stockBean.warehouseId
        fragment.stockInWarehouseName = stockBean.name
        fragment.tvStockInWarehouse.text = stockBean.name
        Bus.post(PositionHolder().apply { position = fragment.billingWarehouseId })
    }
}
