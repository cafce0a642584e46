/*
 * Groups several goods and SKU id pairs into one request object.
 */
package com.kotlin.base.data.protocol.inventory

data class InventoryInfoBeanListReq(
    var skuInfos: List<InventoryInfoReq>? = null
)
