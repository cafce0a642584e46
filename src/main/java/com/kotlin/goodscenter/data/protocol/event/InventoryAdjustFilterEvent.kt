package com.kotlin.goodscenter.data.protocol.event

import com.kotlin.base.data.protocol.inventory.InventoryLogListReq

/**
 * 库存调整过滤
 */
class InventoryAdjustFilterEvent(
        var inventoryListReq: InventoryLogListReq,
        var from: String? = null
)
