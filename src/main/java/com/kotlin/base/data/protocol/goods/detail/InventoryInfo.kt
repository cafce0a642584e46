package com.kotlin.base.data.protocol.goods.detail

import java.io.Serializable

/**
 *库存详情
 */
data class InventoryInfo(
    var warehouseId: Long? = null,
    var name: String? = null,
    var sumStock: Double? = null,
    var unitNums: String? = null,
    var availableStock: String? = null,
    var availableStockStr: String? = null,
    var isDefault: Long? = null
) : Serializable
