/*
 * Carries a nullable list of goods categories as a query result.
 */
package com.kotlin.goodscenter.data.protocol

data class GetOrderCategoryResult (
    val categories:List<GoodsCategory>?
)
