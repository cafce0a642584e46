/*
 * Pairs fixed negative ids with names for last-time and cost prices.
 */
package com.kotlin.base.data.protocol.goods

/**
 * 上次价、成本价枚举
 */
enum class PurchasePriceType(var priceTypeId: Long, var priceName: String) {
    LASTTIME_PRICE(-1,"上次价"),
    COST_PRICE(-2,"成本价")
}
