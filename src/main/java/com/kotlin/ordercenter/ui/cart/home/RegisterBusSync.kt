/*
 * Saves the current client's warehouse in CartRepository so that onSwitchClientSuccessBody can
 * restore it later.
 */
package com.kotlin.ordercenter.ui.cart.home

import com.kotlin.ordercenter.repository.CartRepository

suspend fun CartListFragment.syncCartWarehouse() {
    //客户id-仓库id（registerBus的时候需要用到）
    val clientId = clientInfo?.cart_client_id ?: ""
    val warehouseId = selectedStock?.warehouseId?.toString() ?: ""
    // Skips the save when either id is empty, for example when no stock is selected.
    if (clientId.isNotEmpty() && warehouseId.isNotEmpty()) {
        CartRepository.updateClientWarehouseMap(clientId, warehouseId).await()
    }
}
