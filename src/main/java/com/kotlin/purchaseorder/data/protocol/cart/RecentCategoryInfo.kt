package com.kotlin.purchaseorder.data.protocol.cart

//补货中心类目
class RecentCategoryInfo(
    var categories: List<RecentCategory>? = null,
)
