/*
 * On a version change it reruns createAllTables with IF NOT EXISTS, so existing tables and their
 * rows stay as they are.
 */
package com.kotlin.base.database

import android.content.Context
import org.greenrobot.greendao.database.Database

/**
 * 本地库（BaseApplication 打开 "dhb-db"）：升级时只补建缺少的表，已记住的仓库选择保留。
 */
class DatabaseOpenHelper(context: Context, name: String) : DaoMaster.OpenHelper(context, name) {
    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
        DaoMaster.createAllTables(db, true)
    }
}
