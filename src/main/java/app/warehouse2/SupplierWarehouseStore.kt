/*
 * Keeps one warehouse id per client id in the local database, reached through the application's
 * shared DAO session. Lookup and save both query by ClientId and take the unique match. Because of
 * this, save updates an existing row rather than adding a second one.
 */
package app.warehouse2

import app.entity.SupplierWarehouseMap
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.database.SupplierWarehouseMapDao

object SupplierWarehouseStore {
    /**
     * Returns null when no row matches; greenDAO's unique() throws if more than one row matches.
     */
    fun findWarehouseId(clientId: String): String? {
        val map = BaseApplication.appComponent.daoSession.supplierWarehouseMapDao.queryBuilder().where(
            SupplierWarehouseMapDao.Properties.ClientId.eq(clientId)
        ).build().unique()
        return map?.warehouseId
    }

    /**
     * The supplierId argument is stored as clientId, which is the same key findWarehouseId looks
     * up.
     */
    fun saveWarehouse(supplierId: String, warehouseId: String) {
        val supplierWarehouseMapDao = BaseApplication.appComponent.daoSession.supplierWarehouseMapDao
        val map = supplierWarehouseMapDao.queryBuilder().where(
            SupplierWarehouseMapDao.Properties.ClientId.eq(supplierId)
        ).build().unique()
        if (map == null) {
            val supplierWarehouseMap = SupplierWarehouseMap()
            supplierWarehouseMap.clientId = supplierId
            supplierWarehouseMap.warehouseId = warehouseId
            supplierWarehouseMapDao.insert(supplierWarehouseMap)
        } else {
            map.warehouseId=warehouseId
            supplierWarehouseMapDao.save(map)
        }
    }
}
