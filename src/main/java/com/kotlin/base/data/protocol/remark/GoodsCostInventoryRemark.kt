/*
 * Groups remark lists under cost, goods and inventory; each list may be null.
 */
package com.kotlin.base.data.protocol.remark

data class GoodsCostInventoryRemark(
    val cost: List<RemarkBean>?,
    val goods: List<RemarkBean>?,
    val inventory: List<RemarkBean>?
)
