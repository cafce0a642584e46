/*
 * Last price for a price type, given per unit by id and name.
 */
package com.kotlin.base.data.protocol.goods.detail

data class LastPriceInfo(val priceTypeId: Long,
                         val price: Double,
                         val unitId: Long,
                         val unitName: String)
