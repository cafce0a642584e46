package com.kotlin.base.data.protocol.inventory

import java.io.Serializable

//库存-库存操作日志
data class InventoryLogBean(
    var inventoryOrderNum: String? = null,
    var num: Double? = null,
    var staffUserId: Long? = null,
    var staffUserName: String? = null,
    var time: String? = null,
    var type: Long? = null,
    var unitNum: String? = null,
    var userId: Long? = null,
    var userName: String? = null,
    var warehouseId: Long? = null,
    var remark: String? = null,
    var inventoryRecordId: Long? = null,
    var remainNum: Double? = null,
    var remainNumUnit: String? = null,
    var orderId: Long? = null,
    var orderType: Int? = null,
    var receiptsType: Int? = null
) : Serializable
