package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.protocol.inventory.UnitListBean
import j0.c_2
import java.io.Serializable

/**
 * SKU在各仓的库存
 */
data class SkuInventory(
        var warehouseId: Long? = null,
        @c_2("name")
        var warehouse: String? = null,
        @c_2("unitNums")
        var unitName: String? = null,
        @c_2("sumStock")
        var stock: Double? = null,
        var unitList: List<UnitListBean>? = null,
        var availableStock: String? = null,
        var availableStockStr: String? = null,
        var isDefault: Long? = null
) : Serializable
