/*
 * Holds a store's settings as nullable strings: yes/no flags default to "F" or "T", while the
 * amount and location default to empty.
 */
package com.kotlin.base.data.protocol.setting

/**
 * Every property has a default, so a no-argument construction yields these values.
 */
data class StoreSetting(
        var initialAmount: String? = "",                                   //初始金额
        var openToTourists: String? = "F",      // 开放给游客"F"=否 ,"T"=是
        var showPriceToVisitor: String? = "T",   //向游客展示价格
        var showInventory: String? = "F",   //显示库存
        var priorityLastQuote: String? = "F",     //优先显示最后一次报价的门店价格
        var openToCustomer: String? = "T",           //门店下单，允许开放给客户浏览查看和下单
        var showPriceToCustomer: String? = "T",     //向客户展示价格
        var authorizedLocation: String? = "",           //开启授权地点
        var negativeStockCanNotSale: String? = "F"           //负库存不可售
)
