/*
 * Makes independent copies of detail SKUs and converts one to the edit model's Sku, and JvmName
 * names the Java class that holds these top-level functions. Options and units are copied one
 * element at a time through their copyDeep. Inventory entries use the data-class copy, so each
 * copied entry still shares its unitList with the original.
 */
@file:JvmName("SkuBeanKt")

package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.protocol.inventory.UnitListBean
import com.kotlin.base.data.protocol.inventory.copyDeep

fun SkuProperty.copyDeep(): SkuProperty {
    val copyProperty = SkuProperty()
    copyProperty.attrId = this.attrId
    copyProperty.attrName = this.attrName
    copyProperty.optionId = this.optionId
    copyProperty.optionName = this.optionName
    copyProperty.select = this.select
    copyProperty.canSelect = this.canSelect
    return copyProperty
}

/**
 * availableStock, availableStockStr and inventoryInfoBean are never set here, so the copy keeps
 * their defaults.
 */
fun SkuBean.copyDeep(): SkuBean {
    val copySku = SkuBean()
    copySku.inventoryId = this.inventoryId
    copySku.skuId = this.skuId
    copySku.skuNumber = this.skuNumber
    copySku.stock = this.stock
    copySku.warehouse = this.warehouse
    copySku.warehouseId = this.warehouseId

    // A null skuProperties becomes an empty list in the copy, and so do unitList and
    // inventoryInfoList below.
    val copyProperties = mutableListOf<SkuProperty>()
    this.skuProperties?.forEach {
        val copyProperty = it.copyDeep()
        copyProperties.add(copyProperty)
    }
    copySku.skuProperties = copyProperties
    copySku.ver = this.ver
    copySku.status = this.status
    copySku.unitNum = this.unitNum
    // this@copyDeep refers to the source bean, because inside apply the plain this is the new
    // list.
    copySku.unitList = mutableListOf<UnitListBean>().apply { this@copyDeep.unitList?.let { addAll(it.map { it.copyDeep() }) } }
    copySku.inventoryInfoList = mutableListOf<SkuInventory>().apply { this@copyDeep.inventoryInfoList?.let { addAll(it.map { it.copy() }) } }
    return copySku
}

/** The detail SKU as the edit model's Sku (its options as combines), for the stock rows built from edit SKUs. */
fun SkuBean.toSku(): com.kotlin.base.data.protocol.goods.edit.Sku = com.kotlin.base.data.protocol.goods.edit.Sku(
    combines = skuProperties?.mapTo(ArrayList()) { com.kotlin.base.data.protocol.goods.edit.Combine(it.attrId, it.optionId, it.optionName) },
    skuId = skuId, ver = ver, status = status, unitNum = unitNum, warehouse = warehouse, inventoryInfoList = inventoryInfoList
)
