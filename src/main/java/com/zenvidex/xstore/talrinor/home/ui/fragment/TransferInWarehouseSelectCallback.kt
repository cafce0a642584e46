/*
 * Serves as the transfer-target picker's callback. It looks up the chosen index in the same stock
 * list the picker showed, writes the fragment's target id, name and label, then posts the
 * fragment's billing warehouse in a PositionHolder.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import app.state.PositionHolder
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.rx.bus.Bus

/**
 * 调入仓库选中回调
 */
class TransferInWarehouseSelectCallback(private val stockList: List<StockBean>, private val fragment: BillingFragment) : (Int) -> Unit {
    override fun invoke(i: Int) {
        val warehouse = stockList[i]
        fragment.transferInWarehouseId = warehouse.warehouseId
        fragment.transferInWarehouseName = warehouse.name
        fragment.tvStockTransferringInWarehouse.text = warehouse.name
        Bus.post(PositionHolder().apply { position = fragment.billingWarehouseId })
    }
}
