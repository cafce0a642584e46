/*
 * Carries one optional warehouse id, which stays null until the caller sets it.
 */
package com.kotlin.base.data.protocol

data class SwitchStockReq(
    var warehouseId: Int? = null,
)
