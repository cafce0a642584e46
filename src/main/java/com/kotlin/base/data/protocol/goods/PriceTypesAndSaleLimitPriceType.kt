/*
 * Pairs a sale-limit price strategy with an optional list of price strategies.
 */
package com.kotlin.base.data.protocol.goods

data class PriceTypesAndSaleLimitPriceType(
        var saleLimitPriceTypeBean: PriceTypeBean,
        var prices: List<PriceTypeBean>? = null
)
