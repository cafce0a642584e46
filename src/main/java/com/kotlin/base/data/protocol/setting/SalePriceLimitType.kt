package com.kotlin.base.data.protocol.setting

/**
 * des:销售通道可选价格类型
 */

data class SalePriceLimitType(
        /**
         * 标题
         */
        val priceName: String,
        /**
         * 对应后台价格类型的ID
         */
        val priceTypeId: Long)
