/*
 * Serializable goods category with an id, a name and a path of ids.
 */
package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

data class Category(
        var id: Long? = null,
        var name: String? = null,
        var path: ArrayList<Long>? = null
) : Serializable
