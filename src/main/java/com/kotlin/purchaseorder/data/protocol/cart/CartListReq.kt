/*
 * Cart list request that defaults to the shared order type, a limit of 500 and device 1.
 */
package com.kotlin.purchaseorder.data.protocol.cart

import com.kotlin.base.common.BaseConstant

class CartListReq(var orderType: String? = BaseConstant.orderType, var limit: Long? = 500, var device: Int = 1, var after: String? = null)
