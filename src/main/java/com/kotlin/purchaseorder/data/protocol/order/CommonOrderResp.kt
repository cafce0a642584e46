/*
 * Holds a string result with nullable goods and SKU status flags, and implements Serializable.
 */
package com.kotlin.purchaseorder.data.protocol.order

import java.io.Serializable

class CommonOrderResp(
    var data: String? = null,
    var goodsChanged: Boolean? = null,
    var goodsDeleted: Boolean? = null,
    var goodsUnSale: Boolean? = null,
    var skuUnSale: Boolean? = null
) : Serializable
