package com.kotlin.base.data.protocol.cart

import com.kotlin.base.common.BaseConstant

/**
 * orderType defaults to BaseConstant.orderType unless a caller passes another value.
 */
data class DeleteGoodsCartReq(
    var itemId: String? = null,
    var orderType: String? = BaseConstant.orderType

) {

}
