/*
 * Copies inventory rows so that changing the copy or its unit list leaves the source as it was,
 * with each unit entry copied field by field.
 */
@file:JvmName("InventoryInfoBeanKt")

package com.kotlin.base.data.protocol.inventory

fun InventoryInfoBean.copyDeep(): InventoryInfoBean {
    val clone = InventoryInfoBean()
    clone.goodsId = this.goodsId
    clone.num = this.num
    clone.skuId = this.skuId
    clone.unitNum = this.unitNum
    clone.warehouseId = this.warehouseId
    val unitListClone = arrayListOf<UnitListBean>()
    this.unitList?.forEach {
        unitListClone.add(it.copyDeep())
    }
    // A null unitList comes back as an empty list, not null.
    clone.unitList = unitListClone
    clone.inventoryOrderId = this.inventoryOrderId
    return clone
}

fun UnitListBean.copyDeep(): UnitListBean {
    val clone = UnitListBean()
    clone.num = this.num
    clone.unitName = this.unitName
    clone.unitId = this.unitId
    return clone
}
