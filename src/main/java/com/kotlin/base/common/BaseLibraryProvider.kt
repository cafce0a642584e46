/*
 * Uses ContentProvider creation as a startup hook to capture the application Context into a static
 * field that library code can reach, for example when IMAGEDIR builds its path. The provider
 * offers no data.
 */
package com.kotlin.base.common

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * base_library的init provider
 */
class BaseLibraryProvider : ContentProvider() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        var appContext: Context? = null

        @JvmStatic
        fun initialize() {

        }
    }

    override fun onCreate(): Boolean {
        // The application context is stored rather than the provider's own, so nothing tied to a
        // shorter lifecycle stays referenced; if context is null, appContext stays null.
        appContext = context?.applicationContext
        return true
    }

    /**
     * The insert, query, update, delete and getType overrides all return null or zero.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }
}
