/*
 * Looks up and binds client-to-warehouse mappings through ClientWarehouseManager on the IO
 * dispatcher, returning Deferred results for callers to await.
 */
package com.kotlin.ordercenter.repository

import app.warehouse.ClientWarehouseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

object CartRepository {

    fun getClientWarehouseMap(clientId: String): Deferred<String?> {
        // Each call makes a new parentless scope, so no caller cancels it; failures surface on
        // await.
        return CoroutineScope(Dispatchers.IO).async(Dispatchers.IO) {
            ClientWarehouseManager.getWarehouseId(clientId)
        }
    }

    fun updateClientWarehouseMap(clientId: String,warehouseId: String): Deferred<Unit> {
        return CoroutineScope(Dispatchers.IO).async {
            ClientWarehouseManager.bindWarehouse(clientId,warehouseId)
        }
    }
}
