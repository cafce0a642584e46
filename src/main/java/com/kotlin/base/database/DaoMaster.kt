/*
 * Registers both warehouse-map DAOs and creates their tables. A session built here gets a copy of
 * each DAO's config. SCHEMA_VERSION goes to the open helper, so raising it makes the helper call
 * onUpgrade on databases that already exist.
 */
package com.kotlin.base.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.greenrobot.greendao.AbstractDaoMaster
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.StandardDatabase
import org.greenrobot.greendao.identityscope.IdentityScopeType

/**
 * Master of DAO (schema version 1): knows all DAOs and creates their tables.
 */
class DaoMaster(db: Database) : AbstractDaoMaster(db, SCHEMA_VERSION) {

    /**
     * Wraps a raw SQLiteDatabase in greenDAO's StandardDatabase.
     */
    constructor(db: SQLiteDatabase) : this(StandardDatabase(db))

    init {
        // Each registration builds the DaoConfig that newSession later passes to DaoSession.
        registerDaoClass(ClientWarehouseMapDao::class.java)
        registerDaoClass(SupplierWarehouseMapDao::class.java)
    }

    /**
     * With no argument the session uses a Session identity scope.
     */
    override fun newSession(): DaoSession = DaoSession(db, IdentityScopeType.Session, daoConfigMap)

    override fun newSession(type: IdentityScopeType): DaoSession = DaoSession(db, type, daoConfigMap)

    companion object {
        const val SCHEMA_VERSION = 1

        // Called from onCreate with false and from onUpgrade with true.
        fun createAllTables(db: Database, ifNotExists: Boolean) {
            ClientWarehouseMapDao.createTable(db, ifNotExists)
            SupplierWarehouseMapDao.createTable(db, ifNotExists)
        }
    }

    /** Creates the schema on first open. */
    abstract class OpenHelper(context: Context, name: String) :
        org.greenrobot.greendao.database.DatabaseOpenHelper(context, name, SCHEMA_VERSION) {
        override fun onCreate(db: Database) {
            // On a fresh database no table exists yet, so the plain CREATE TABLE is used.
            createAllTables(db, false)
        }
    }
}
