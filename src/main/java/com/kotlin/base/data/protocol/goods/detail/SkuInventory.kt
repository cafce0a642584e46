package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.protocol.inventory.UnitListBean
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * SKU在各仓的库存
 */
data class SkuInventory(
        var warehouseId: Long? = null,
        @SerializedName("name")
        var warehouse: String? = null,
        @SerializedName("unitNums")
        var unitName: String? = null,
        @SerializedName("sumStock")
        var stock: Double? = null,
        var unitList: List<UnitListBean>? = null,
        var availableStock: String? = null,
        var availableStockStr: String? = null,
        var isDefault: Long? = null
) : Serializable
