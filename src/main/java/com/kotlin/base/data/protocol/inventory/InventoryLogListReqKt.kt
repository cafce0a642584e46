/*
 * Adds a copy helper for InventoryLogListReq, and JvmName sets the Java-facing class name.
 */
@file:JvmName("InventoryLogListReqKt")

package com.kotlin.base.data.protocol.inventory

/**
 * Assigns all twelve fields onto a fresh instance, so a null limit or type stays null in the copy
 * instead of returning to the defaults.
 */
fun InventoryLogListReq.copyDeep(): InventoryLogListReq {
    val temp = InventoryLogListReq()
    temp.offset = offset
    temp.lastId = lastId
    temp.limit = limit
    temp.staffUserId = staffUserId
    temp.skuId = skuId
    temp.goodsId = goodsId
    temp.startTime = startTime
    temp.endTime = endTime
    temp.type = type
    temp.quickTimeTagId = quickTimeTagId
    temp.stuffName = stuffName
    temp.warehouseIds = warehouseIds
    return temp
}
