/*
 * Describes one inventory row for a goods item, SKU and warehouse, and builds such rows from a
 * goods item's SKUs. Both companion builders walk the SKUs in order and put the given goods id in
 * every row; they differ in whether a SKU gives one row or one row per inventory entry.
 */
package com.kotlin.base.data.protocol.inventory

import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.detail.SkuInventory
import java.io.Serializable

/**
 * 库存明细List
 */

data class InventoryInfoBean(
    /**
     * 商品ID
     */
    var goodsId: Long? = null,
    /**
     * 商品数量
     */
    var num: Double? = null,

    /**
     * SKUID
     */
    var skuId: Long? = null,
    /**
     * 商品单位名称
     */
    var unitNum: String? = null,
    var warehouseId: Long? = null,
    /**
     * 商品单位
     */
    var unitList: List<UnitListBean>? = null,

    /**
     * 单据ID
     */
    var inventoryOrderId: Long? = null
) : Serializable {

    companion object {
        /**
         * Makes one row per SKU, reading stock, unit name, warehouse and units from the SKU
         * itself; inventoryOrderId stays null, and an empty SKU list gives an empty result.
         */
        fun setInventory(
            skus: ArrayList<SkuBean>,
            goodsId: Long
        ): ArrayList<InventoryInfoBean> {
            val inventoryList = ArrayList<InventoryInfoBean>()
            skus.forEach {
                inventoryList.add(
                    InventoryInfoBean(
                        goodsId,
                        it.stock,
                        it.skuId,
                        it.unitNum,
                        it.warehouseId,
                        it.unitList
                    )
                )
            }
            return inventoryList
        }

        /**
         * Makes one row per SkuInventory entry rather than per SKU, so SKUs with 2 entries and a
         * null list give 2 rows; the SKU supplies only skuId, and the entry's unitName fills
         * unitNum.
         */
        fun setInventoryAll(
            skus: ArrayList<SkuBean>,
            goodsId: Long
        ): ArrayList<InventoryInfoBean> {
            val inventoryList = ArrayList<InventoryInfoBean>()
            skus.forEach {
                it.inventoryInfoList?.forEach { inventory: SkuInventory ->
                    inventoryList.add(
                        InventoryInfoBean(
                            goodsId,
                            inventory.stock,
                            it.skuId,
                            inventory.unitName,
                            inventory.warehouseId,
                            inventory.unitList
                        )
                    )
                }
            }
            return inventoryList
        }
    }
}
