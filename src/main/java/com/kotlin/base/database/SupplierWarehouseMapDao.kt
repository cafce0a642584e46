/*
 * Maps SupplierWarehouseMap entities to the SUPPLIER_WAREHOUSE_MAP table through greenDAO. The
 * columns have the same names as in the client map table: _id, CLIENT_ID and WAREHOUSE_ID, so a
 * supplier's id is stored in CLIENT_ID. The Properties ordinals, the 1-based bind indexes and the
 * cursor offsets all follow that one column order. greenDAO binds values on writes, reads entities
 * from cursors, and copies the generated row id back after an insert.
 */
package com.kotlin.base.database

import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import app.entity.SupplierWarehouseMap
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.DatabaseStatement
import org.greenrobot.greendao.internal.DaoConfig

/**
 * DAO for table "SUPPLIER_WAREHOUSE_MAP".
 */
class SupplierWarehouseMapDao(config: DaoConfig, daoSession: DaoSession?) : AbstractDao<SupplierWarehouseMap, Long>(config, daoSession) {

    object Properties {
        /**
         * The ordinal gives the column position, and the true flag marks _id as the primary key.
         */
        @JvmField val Id = Property(0, Long::class.javaObjectType, "id", true, "_id")
        @JvmField val ClientId = Property(1, String::class.java, "clientId", false, "CLIENT_ID")
        @JvmField val WarehouseId = Property(2, String::class.java, "warehouseId", false, "WAREHOUSE_ID")
    }

    companion object {
        const val TABLENAME = "SUPPLIER_WAREHOUSE_MAP"

        fun createTable(db: Database, ifNotExists: Boolean) {
            val constraint = if (ifNotExists) "IF NOT EXISTS " else ""
            // With ifNotExists false, a table that already exists makes execSQL fail, so onCreate
            // uses false and onUpgrade uses true.
            db.execSQL("CREATE TABLE $constraint\"$TABLENAME\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"CLIENT_ID\" TEXT,\"WAREHOUSE_ID\" TEXT);")
        }

        fun dropTable(db: Database, ifExists: Boolean) {
            db.execSQL("DROP TABLE " + (if (ifExists) "IF EXISTS " else "") + "\"$TABLENAME\"")
        }
    }

    override fun bindValues(stmt: DatabaseStatement, entity: SupplierWarehouseMap) {
        // Clearing first makes a null field bind as NULL instead of keeping the value from the
        // last entity.
        stmt.clearBindings()
        entity.id?.let { stmt.bindLong(1, it) }
        entity.clientId?.let { stmt.bindString(2, it) }
        entity.warehouseId?.let { stmt.bindString(3, it) }
    }

    /**
     * This raw SQLite overload must bind the same indexes as the DatabaseStatement overload above.
     */
    override fun bindValues(stmt: SQLiteStatement, entity: SupplierWarehouseMap) {
        stmt.clearBindings()
        entity.id?.let { stmt.bindLong(1, it) }
        entity.clientId?.let { stmt.bindString(2, it) }
        entity.warehouseId?.let { stmt.bindString(3, it) }
    }

    override fun readKey(cursor: Cursor, offset: Int): Long? =
        if (cursor.isNull(offset)) null else cursor.getLong(offset)

    override fun readEntity(cursor: Cursor, offset: Int): SupplierWarehouseMap {
        val entity = SupplierWarehouseMap()
        readEntity(cursor, entity, offset)
        return entity
    }

    override fun readEntity(cursor: Cursor, entity: SupplierWarehouseMap, offset: Int) {
        // Reads at offset, offset+1 and offset+2, so the column order must match the CREATE
        // statement.
        entity.id = if (cursor.isNull(offset)) null else cursor.getLong(offset)
        entity.clientId = if (cursor.isNull(offset + 1)) null else cursor.getString(offset + 1)
        entity.warehouseId = if (cursor.isNull(offset + 2)) null else cursor.getString(offset + 2)
    }

    /**
     * Stores the AUTOINCREMENT row id on the entity, so later updates and deletes find it.
     */
    override fun updateKeyAfterInsert(entity: SupplierWarehouseMap, rowId: Long): Long {
        entity.id = rowId
        return rowId
    }

    override fun getKey(entity: SupplierWarehouseMap?): Long? = entity?.id

    /**
     * An entity with a null id has not been inserted yet.
     */
    override fun hasKey(entity: SupplierWarehouseMap): Boolean = entity.id != null

    override fun isEntityUpdateable(): Boolean = true
}
