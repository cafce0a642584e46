/*
 * Holds the mutable, nullable query fields of an inventory log list request, and implements
 * java.io.Serializable.
 */
package com.kotlin.base.data.protocol.inventory

import java.io.Serializable

/**
 * Built with no arguments, limit starts at 10 and type at InventoryLogFilterType.none.key, and
 * every other field starts null.
 */
data class InventoryLogListReq(var offset: Long? = null, var lastId: Long? = null,
                               var limit: Long? = 10L, var staffUserId: Long? = null,
                               var skuId: Long? = null, var goodsId: Long? = null, var startTime: String? = null,
                               var endTime: String? = null, var type: Long? = InventoryLogFilterType.none.key,
                               var warehouseIds: String? = null,
                               var quickTimeTagId: String? = null, var stuffName: String? = null) : Serializable {


}
