/*
 * Describes a resource by id, default flag and url, plus a separate delete flag. copyDeep copies
 * all four fields into a new Resource.
 */
package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

data class Resource(
        var id: Long? = null,

        var isDefault: Boolean? = false,

        var url: String? = null
) : Serializable {

    /**
     * Because this field is outside the primary constructor, data-class equals, hashCode, toString
     * and copy ignore it, so copyDeep sets it by hand.
     */
    var isDelete: Boolean? = null
}


fun Resource.copyDeep(): Resource {
    val resource = Resource()
    resource.run {
        id = this@copyDeep.id
        isDefault = this@copyDeep.isDefault
        url = this@copyDeep.url
        isDelete = this@copyDeep.isDelete
    }
    return resource
}
