/*
 * Keeps one warehouse id per client id in the ClientWarehouseMap table, which it reaches through
 * BaseApplication's greenDAO daoSession. getWarehouseId reads that row, and bindWarehouse either
 * inserts a new row or overwrites the warehouseId of the existing one.
 */
package app.warehouse

import app.entity.ClientWarehouseMap
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.database.ClientWarehouseMapDao

object ClientWarehouseManager {
    fun getWarehouseId(clientId: String): String? {
        val dao = BaseApplication.context.daoSession.clientWarehouseMapDao
        val entity = dao.queryBuilder()
            .where(ClientWarehouseMapDao.Properties.ClientId.eq(clientId))
            .build().unique()
        // This returns null when no row matches the client id.
        return entity?.warehouseId
    }

    fun bindWarehouse(clientId: String, warehouseId: String) {
        val dao = BaseApplication.context.daoSession.clientWarehouseMapDao
        val entity = dao.queryBuilder()
            .where(ClientWarehouseMapDao.Properties.ClientId.eq(clientId))
            .build().unique()
        // Updating the found row instead of inserting another one keeps the single row per client
        // that unique() expects.
        if (entity == null) {
            val created = ClientWarehouseMap()
            created.clientId = clientId
            created.warehouseId = warehouseId
            dao.insert(created)
        } else {
            entity.warehouseId = warehouseId
            dao.save(entity)
        }
    }
}
