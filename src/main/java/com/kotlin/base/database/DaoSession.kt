/*
 * Builds one DAO per registered config for a single session. Each config is cloned and given its
 * own identity scope, so entity caches are not shared between sessions. The config properties are
 * declared before the DAOs because Kotlin runs property initializers in order.
 */
package com.kotlin.base.database

import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.AbstractDaoSession
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.identityscope.IdentityScopeType
import org.greenrobot.greendao.internal.DaoConfig

class DaoSession(
    db: Database,
    type: IdentityScopeType,
    daoConfigMap: Map<Class<out AbstractDao<*, *>>, DaoConfig>
) : AbstractDaoSession(db) {

    /**
     * getValue throws if the DAO class was not registered in DaoMaster.
     */
    private val clientWarehouseMapDaoConfig = daoConfigMap.getValue(ClientWarehouseMapDao::class.java).clone().apply { initIdentityScope(type) }
    private val supplierWarehouseMapDaoConfig = daoConfigMap.getValue(SupplierWarehouseMapDao::class.java).clone().apply { initIdentityScope(type) }

    val clientWarehouseMapDao = ClientWarehouseMapDao(clientWarehouseMapDaoConfig, this)
    val supplierWarehouseMapDao = SupplierWarehouseMapDao(supplierWarehouseMapDaoConfig, this)

    init {
        // Links each entity class to its DAO for the session's generic calls.
        registerDao(app.entity.ClientWarehouseMap::class.java, clientWarehouseMapDao)
        registerDao(app.entity.SupplierWarehouseMap::class.java, supplierWarehouseMapDao)
    }
}
