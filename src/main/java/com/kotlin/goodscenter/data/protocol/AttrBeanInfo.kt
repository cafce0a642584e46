/*
 * Groups attributes with a total count defaulting to 0, a Long-keyed map of selected attributes
 * and a list of selected Sku entries. It is serializable.
 */
package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.data.protocol.goods.edit.Sku
import java.io.Serializable

data class AttrBeanInfo(
    var totalCount: Int? = 0,
    var attrs: List<AttrBean>? = null,
    var selectAttrs: HashMap<Long, AttrBean>? = null,
    var selectSkuList: ArrayList<Sku>? = null
) : Serializable
