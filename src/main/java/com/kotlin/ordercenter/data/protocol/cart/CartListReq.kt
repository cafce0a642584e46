/*
 * Request for listing cart entries: order type from BaseConstant, page size 500, device 1,
 * optional after.
 */
package com.kotlin.ordercenter.data.protocol.cart

import com.kotlin.base.common.BaseConstant

class CartListReq(

    /**
     * 订单类型
     */
    var orderType: String? = BaseConstant.orderType,

    /**
     * 分页大小
     */
    var limit: Long? = 500,

    var device: Int = 1,

    var after:String? = null

)
