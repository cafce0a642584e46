/*
 * Cart list query; by default it uses the base order type, a limit of 500 and device 1.
 */
package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.common.BaseConstant

class CartListReq (var orderType: String? = BaseConstant.orderType, var limit: Long? = 500L, var device: Int = 1, var after: String?=null)
