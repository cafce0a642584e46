/*
 * Holds one goods-detail SKU in one warehouse. Equality uses only skuId and warehouseId, so beans
 * that differ in stock or options still match in sets and maps. Whether the SKU is on sale depends
 * on status only when ver is 1.
 */
package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.UnitListBean
import java.io.Serializable

/**
 * 商品详情的商品Sku信息
 */
data class SkuBean(
        var inventoryId: Long? = null,
        var skuId: Long? = null,
        var skuNumber: String? = null,
        var stock:Double? = null,

        var warehouse:String? = null,
        var warehouseId: Long? = null,

        var skuProperties:List<SkuProperty>? = null,
        /** 规格版本：1=按 status 判定是否在售，其余默认在售 */
        var ver: Int? = 0,
        /** 规格状态：0=下架，1=在售。仅 ver==1 生效 */
        var status: Int? = 1,
        var unitNum: String? = null,
        /** 单位列表 */
        var unitList: List<UnitListBean>? = null,
        var availableStock: String? = null,
        var availableStockStr: String? = null,
        /** SKU在各仓的库存分布 */
        var inventoryInfoList: List<SkuInventory>? = null
) : Serializable {

    /**
     * This property sits outside the constructor, so the generated copy and toString leave it out.
     */
    var inventoryInfoBean: InventoryInfoBean? = null

    /** 仅按 skuId 与 warehouseId 判等 */
    override fun equals(other: Any?): Boolean {
        if(other !is SkuBean) return false
        return skuId == other.skuId && warehouseId == other.warehouseId
    }

    override fun hashCode(): Int {
        // Example: skuId 5 and warehouseId 2 give 31*5+2 = 157, and a null id counts as 0.
        return 31 * (skuId?.hashCode() ?: 0) + (warehouseId?.hashCode() ?: 0)
    }

    /** ver==1 且 status 不为 1 时视为下架 */
    fun isOptionOffLine(): Boolean {
        if (ver != 1) return false
        return status != 1
    }

    /**
     * With ver 1 and status 2, this returns true while isOptionOffLine also returns true.
     */
    fun isSkuOnSale():Boolean{
        if (ver != 1) return true
        return status != 0
    }

}
