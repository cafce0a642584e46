/*
 * Models one serializable goods resource entry with a field-by-field copyDeep; isDefault defaults
 * to BooleanStringType.FALSE.number.
 */
package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.utils.BooleanStringType
import java.io.Serializable

/**
 * 商品，资源信息
 */
data class ResourceBean(
    var isDefault: Int? = BooleanStringType.FALSE.number,
    var path: String? = null,
    var resourceId: Long? = null,
    var resourceIndex: Long? = null
) : Serializable

/**
 * Any property added to ResourceBean must also be assigned here, otherwise the copy keeps its
 * default.
 */
fun ResourceBean.copyDeep(): ResourceBean{
    val copy = ResourceBean()
    copy.isDefault = this.isDefault
    copy.path = this.path
    copy.resourceId = this.resourceId
    copy.resourceIndex = this.resourceIndex
    return copy
}
