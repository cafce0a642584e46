package com.kotlin.purchaseorder.data.protocol.cart

//补货中心类目
data class RecentCategory(
    var categoryId: Long? = null,
    var categoryName: String? = null,
)
