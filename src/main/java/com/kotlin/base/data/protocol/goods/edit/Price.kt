/*
 * Describes one sale price, kept as a string, with its price type id and name and a unit reference
 * and index, plus a field-by-field copy.
 */
package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

/**
 * 售价
 */
data class Price @JvmOverloads constructor(
    /**
     * price
     * 价格
     */
    var price: String? = null,

    /**
     * priceTypeId
     */
    var priceTypeId: Long? = null,

    /**
     * unitRef
     */
    var unitRef: String? = null,

    /**
     * priceName
     */
    var priceName: String? = null,

    /**
     * unitIndex
     */
    var unitIndex: Long? = null
) : Serializable
/**
 * Each field is a String or Long, so plain assignment gives an independent copy.
 */
fun Price.copyDeep(): Price {
    val bean = Price()

    bean.price = this.price
    bean.priceTypeId = this.priceTypeId
    bean.unitRef = this.unitRef
    bean.priceName = this.priceName
    bean.unitIndex = this.unitIndex
    return bean

}
