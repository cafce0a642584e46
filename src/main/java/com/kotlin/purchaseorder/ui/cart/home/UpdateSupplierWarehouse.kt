package com.kotlin.purchaseorder.ui.cart.home

import com.kotlin.purchaseorder.repository.PurchaseCartRepository

// Stores the selected warehouse for the cart's client when both are known.
internal suspend fun updateSupplierWarehouse(fragment: CartListFragment) {
    val clientId = fragment.cartOrderClientInfo.cart_client_id ?: ""
    var warehouseId = ""
    fragment.stockBean?.let {
        warehouseId = it.warehouseId.toString()
    }
    // Saves only when both a client id and a selected stock exist; otherwise nothing is stored.
    if (clientId.isNotEmpty() && warehouseId.isNotEmpty()) {
        PurchaseCartRepository.updateSupplierWarehouseMap(clientId, warehouseId).await()
    }
}
