/*
 * Request parameters for cart goods; every field defaults to null except order type, which takes
 * the shared constant.
 */
package com.kotlin.purchaseorder.data.protocol.cart

import com.kotlin.base.common.BaseConstant

data class CartInfoReq(var priceTypeId: Long? = null,var businessId: Long? = null, var orderId: Long? = null,var limit: Long? = null, var after: String? = null, var orderType: String? = BaseConstant.orderType)
