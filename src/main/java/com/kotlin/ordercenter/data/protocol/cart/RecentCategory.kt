package com.kotlin.ordercenter.data.protocol.cart

//我常购买和最近购买数据
data class RecentCategory(
    var categoryId: Long? = null,
    var categoryName: String? = null
)
