/*
 * Serializable tag record with id, name, numeric type, paging ids and a nullable selection flag.
 */
package com.kotlin.base.data.protocol.tag

import java.io.Serializable

data class TagBean(
    var tagId: String? = null,
    var tagName: String? = null,
    var type: Int? = null,
    var firstId: String? = null,
    var lastId: String? = null,
    var select: Boolean? = null
) : Serializable{
    fun isSystemTag(): Boolean{
        // A null type is never a system tag; only type 1 is.
        return type != null && type!!  == 1
    }
}
