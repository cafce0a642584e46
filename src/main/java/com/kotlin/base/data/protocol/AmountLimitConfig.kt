package com.kotlin.base.data.protocol

/**
 * 金额限制配置
 */
class AmountLimitConfig {
    /**
     * 商品金额限制范围【最小值】
     */
    var goodsMoneyMin: Long? = null

    /**
     * 商品金额限制范围【最大值】
     */
    var goodsMoneyMax: Long? = null

    /**
     * 订单金额限制范围【最小值】
     */
    var orderMoneyMin: Long? = null

    /**
     * 订单金额限制范围【最大值】
     */
    var orderMoneyMax: Long? = null
}
