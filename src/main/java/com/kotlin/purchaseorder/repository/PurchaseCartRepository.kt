/*
 * Wraps SupplierWarehouseStore reads and writes of a client's warehouse id in async coroutines on
 * the IO dispatcher, returning Deferred results that the caller awaits.
 */
package com.kotlin.purchaseorder.repository

import app.warehouse2.SupplierWarehouseStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

object PurchaseCartRepository {

    /**
     * Each call builds a fresh scope that nothing else holds, so the returned Deferred is the only
     * handle for awaiting or cancelling the work.
     */
    fun getSupplierWarehouseMap(clientId: String): Deferred<String?> = CoroutineScope(Dispatchers.IO).async(Dispatchers.IO) {
        SupplierWarehouseStore.findWarehouseId(clientId)
    }

    fun updateSupplierWarehouseMap(clientId: String, warehouseId: String): Deferred<Unit> = CoroutineScope(Dispatchers.IO).async {
        SupplierWarehouseStore.saveWarehouse(clientId, warehouseId)
    }
}
