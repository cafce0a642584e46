package com.kotlin.base.data.bus

/**
 * 商品单位已确认或删除
 */
class GoodsUnitEvent
