/*
 * Wraps two private SharedPreferences files, a default store and a config store, behind typed
 * put/get helpers chosen by the defaultConfig flag, where true selects the default store. Writes
 * go through one editor per store, kept for the object's lifetime, and each change is committed
 * synchronously right after it is made. Objects are stored as encoded strings under an "obj_"
 * prefixed key in the default store, so getObject and putObject must be used as a pair.
 */
package com.kotlin.base.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.kotlin.base.common.BaseApplication
import java.io.IOException

object AppPrefsUtils {
    private val defaultPreferences = BaseApplication.context
        .getSharedPreferences("x_store",
            Context.MODE_PRIVATE)
    private val configPreferences = BaseApplication.context
        .getSharedPreferences("x_store_config", Context.MODE_PRIVATE)
    /**
     * Created once and reused by every write; both getEditor calls inside a put method return this
     * same instance, so the second call's commit saves the change made by the first.
     */
    private val defaultEditor = defaultPreferences.edit()
    private val configEditor = configPreferences.edit()


    fun remove(key: String, defaultConfig: Boolean = true) {
        getEditor(defaultConfig).remove(key);
        getEditor(defaultConfig).commit()
        Log.e("AppPrefsUtils", "remove");
    }

    fun clear(defaultConfig: Boolean = true) {
        getEditor(defaultConfig).clear().commit()
        Log.e("AppPrefsUtils", "clearData");
    }

    /**
     * Reads the default store only; a missing key and a stored empty string both come back as "",
     * which returns null.
     */
    fun getObject(key: String): Any? {
        val objString = getString("obj_$key")
        return if (objString.isEmpty()) {
            null
        } else StringValidator.decodeObject(objString)
    }

    fun putBoolean(key: String, value: Boolean, defaultConfig: Boolean = true) {
        getEditor(defaultConfig).putBoolean(key, value)
        getEditor(defaultConfig).commit()
    }

    fun putInt(key: String, value: Int, defaultConfig: Boolean = true) {
        getEditor(defaultConfig).putInt(key, value)
        getEditor(defaultConfig).commit()
    }

    fun putLong(key: String, value: Long, defaultConfig: Boolean = true) {
        getEditor(defaultConfig).putLong(key, value)
        getEditor(defaultConfig).commit()
    }

    fun putString(key: String, value: String, defaultConfig: Boolean = true) {
        getEditor(defaultConfig).putString(key, value)
        getEditor(defaultConfig).commit()
    }

    /**
     * true picks the default store's editor and false the config store's; getPreferences below
     * makes the same choice for reads.
     */
    private fun getEditor(defaultConfig: Boolean): SharedPreferences.Editor {
        return if (defaultConfig) {
            defaultEditor
        } else configEditor!!
    }

    private fun getPreferences(defaultConfig: Boolean): SharedPreferences {
        return if (defaultConfig) {
            defaultPreferences
        } else configPreferences!!
    }

    fun contains(key: String, defaultConfig: Boolean = true): Boolean {
        return getPreferences(defaultConfig).contains(key)
    }

    fun getBoolean(key: String, defaultConfig: Boolean = true): Boolean {
        return getPreferences(defaultConfig).getBoolean(key, false)
    }

    fun getBooleanOrDefault(key: String, defaultConfig: Boolean = true, defaultValue: Boolean = false): Boolean {
        return getPreferences(defaultConfig).getBoolean(key, defaultValue)
    }

    /**
     * A missing key reads as 0. Use contains to tell "absent" from a stored 0.
     */
    fun getInt(key: String, defaultConfig: Boolean = true): Int {
        return getPreferences(defaultConfig).getInt(key, 0)
    }

    fun getLong(key: String, defaultConfig: Boolean = true): Long {
        return getPreferences(defaultConfig).getLong(key, 0)
    }

    fun getString(key: String, defaultConfig: Boolean = true): String {
        return getPreferences(defaultConfig).getString(key, "")!!
    }

    @Throws(IOException::class)
    fun putObject(key: String, obj: Any) {
        val kKey = "obj_$key"
        // A null encoding is stored as "", which getObject then reads back as null.
        val objString = StringValidator.encodeObject(obj) ?: ""
        putString(kKey, objString, true)
    }

}
