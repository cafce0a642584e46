/*
 * Serializable change log plus a value list; its copy builds a fresh list from each element's
 * copyDeep.
 */
package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

data class Inventory @JvmOverloads constructor(
    /**
     * changeLog
     */
    var changeLog: String? = null,

    /**
     * values
     */
    @Volatile
    var values: ArrayList<Value>? = null
) : Serializable

fun Inventory.copyDeep(): Inventory {
    val bean = Inventory()
    bean.changeLog = this.changeLog
    // A null source list comes back as an empty list in the copy, not null.
    bean.values = ArrayList()
    this.values?.forEach {
        bean.values?.add(it.copyDeep())
    }
    return bean

}
