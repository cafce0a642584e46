/*
 * Models one product spec with its combines, inventory, version and status, and makes deep copies
 * of it. isSkuOnSale checks status only when ver is 1. copyDeep copies combines, inventory and
 * inventoryInfoBean through their own copyDeep methods and puts inventoryInfoList into a new list.
 */
package com.kotlin.base.data.protocol.goods.edit

import com.kotlin.base.data.protocol.goods.detail.SkuInventory
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.copyDeep

/**
 * 商品规格
 *
 */
data class Sku(
        var combines: ArrayList<Combine>? = null,

        @Volatile
        var inventory: Inventory? = null,

        var skuId: Long? = null,

        var ver: Int? = 0,

        var status: Int? = 1,
        var unitNum: String? = null,
        var warehouse: String? = null,
        var inventoryInfoList: List<SkuInventory>? = null
) : java.io.Serializable {
    /**
     * Declared outside the constructor, so data-class equals, hashCode and copy skip it.
     */
    var inventoryInfoBean: InventoryInfoBean? = null

    fun isSkuOnSale(): Boolean {

        //先验证后端返回数据规格是否在售
        if (ver != null && ver == 1) {
            // For example, ver 1 with status 0 gives false, while ver 0 or a null ver gives true
            // whatever the status.
            if (status != null && status == 0) {
                return false
            }
            return true
        } else {
            return true
        }
    }
}


/**
 * 深拷贝
 */
fun Sku.copyDeep(): Sku {
    val sku = Sku()
    sku.run {
        // A null combines list becomes an empty list in the copy.
        val databaseCombine = ArrayList<Combine>()
        this@copyDeep.combines?.forEach {
            //sku特征深拷贝对象
            val bean = it.copyDeep()
            bean.let {
                databaseCombine.add(it)
            }
        }
        combines = databaseCombine
        inventory = this@copyDeep.inventory?.copyDeep()
        skuId = this@copyDeep.skuId
        ver = this@copyDeep.ver
        status = this@copyDeep.status
        unitNum = this@copyDeep.unitNum
        warehouse = this@copyDeep.warehouse
        // toList makes a new list, but the SkuInventory elements are the same objects as in the
        // source.
        inventoryInfoList = this@copyDeep.inventoryInfoList?.toList()
        inventoryInfoBean = this@copyDeep.inventoryInfoBean?.copyDeep()
    }
    return sku
}
