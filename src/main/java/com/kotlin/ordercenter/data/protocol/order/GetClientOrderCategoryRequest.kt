/*
 * Mutable filter holder for a client order-category query; both boolean filters default to false.
 */
package com.kotlin.ordercenter.data.protocol.order

/**
 * 获取客户订单分类请求参数
 */
class GetClientOrderCategoryRequest {
    var clientId: Long? = null
    var endDate: String? = null
    var filterDelete: Boolean = false
    var filterUnSale: Boolean = false
    var startDate: String? = null
}
