package com.kotlin.base.data.protocol.inventory

/**
 * skuId
 * goodsId
 */

data class InventoryInfoReq (
var goodsId:Long?= null,
var skuId:Long? = null
)
