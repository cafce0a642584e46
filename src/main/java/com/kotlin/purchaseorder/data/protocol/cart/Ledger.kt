package com.kotlin.purchaseorder.data.protocol.cart

import java.io.Serializable

/**
 * 账本实体类
 */
data class Ledger (
    var ledgerId: Long? = null, // 账本ID
    var ledgerName: String? = null // 账本名称
) : Serializable
