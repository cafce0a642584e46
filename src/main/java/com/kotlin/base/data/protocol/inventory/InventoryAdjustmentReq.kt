package com.kotlin.base.data.protocol.inventory

import java.io.Serializable

/**
 * 库存调整-保存申请
 */

data class InventoryAdjustmentReq(
    var goodsId:Long? = null,
    var num: String? = null,
    var remark: String? = null,
    var skuId: Long? = null,
    var warehouseId: Long? = null
) :
    Serializable
