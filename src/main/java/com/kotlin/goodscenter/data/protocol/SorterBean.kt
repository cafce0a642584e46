/*
 * Holds mutable Int sort settings, one per column plus sortField, all defaulting to zero.
 */
package com.kotlin.goodscenter.data.protocol

data class SorterBean(var goodsNameSort:Int=0,var createdSort:Int=0,var updatedSort:Int=0,var priceSort:Int=0,var stockSort:Int=0,var salesSort:Int=0,var sortField:Int=0)
