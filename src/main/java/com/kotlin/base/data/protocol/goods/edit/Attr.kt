/*
 * Serializable goods attribute with an id, a name and an optional option list.
 */
package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

data class Attr(
        var attrId: Long? = null,
        var attrName: String? = null,
        var options: ArrayList<Option>? = null
) : Serializable
