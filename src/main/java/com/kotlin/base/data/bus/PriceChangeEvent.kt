package com.kotlin.base.data.bus

/**
 * @file: PriceChangeEvent.kt
 * @description: 商品详情价格修改发生修改,需同步更新订单购物车中商品价格
 */
class PriceChangeEvent(var priceId: String? = null) : BaseEvent()
