/*
 * Carries a goods item's available stock and purchase price as strings.
 */
package com.kotlin.base.data.protocol.goods.detail

import java.io.Serializable

data class GoodsExt(
    var availableNumber:String? = null,
    var purchasePrice:String? = null
):Serializable
