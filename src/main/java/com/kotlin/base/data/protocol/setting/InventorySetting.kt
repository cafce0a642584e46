package com.kotlin.base.data.protocol.setting

import com.kotlin.base.data.utils.HttpBusinessConstant

/**
 * 线上库存余额管理
 * */
data class InventorySetting(
    var displayAvailableInventory: String = HttpBusinessConstant.STATUS_FALSE   //线上库存
)
