/*
 * Query fields for loading cart info. orderType defaults to BaseConstant.orderType, which is read
 * when each instance is built.
 */
package com.kotlin.ordercenter.data.protocol.cart

import com.kotlin.base.common.BaseConstant

data class CartInfoReq (
    var priceTypeId : Long? = null,
    var businessId : Long? = null,
    var orderId : Long? = null,
    var limit : Long? = null,
    var after : String? = null,
    var orderType : String? = BaseConstant.orderType
)
