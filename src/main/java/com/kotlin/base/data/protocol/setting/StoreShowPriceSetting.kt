package com.kotlin.base.data.protocol.setting

import java.io.Serializable

data class StoreShowPriceSetting(
        var price: String? = StoreShowPriceType.none.key,         //显示哪种价格 none 都不显示 ，client 标准客户，all 所有
        var tourist: Long? = 0L                                       //向游客展示的价格：1->显示关联客户下的依赖价格   
) : Serializable
