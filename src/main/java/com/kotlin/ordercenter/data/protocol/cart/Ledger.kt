/*
 * Serializable ledger id and name pair, both nullable and null unless set.
 */
package com.kotlin.ordercenter.data.protocol.cart

import java.io.Serializable

data class Ledger(
    var ledgerId: Long? = null,
    var ledgerName: String? = null
)
    : Serializable
