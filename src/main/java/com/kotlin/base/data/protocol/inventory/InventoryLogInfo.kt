package com.kotlin.base.data.protocol.inventory

//库存-库存操作日志-列表
data class InventoryLogInfo(
    var date: String? = null,
    var list: MutableList<InventoryLogBean>? = null
)
