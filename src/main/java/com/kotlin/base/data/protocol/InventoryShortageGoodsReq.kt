/*
 * By default this requests the first page of 30 items, using the descending sort constant.
 */
package com.kotlin.base.data.protocol

import com.kotlin.base.data.utils.HttpBusinessConstant

/**
 * 低于预警值的商品库存 参数
 */

class InventoryShortageGoodsReq {
    var page:Int = 1
    var pageSize:Int = 30
    var sort:String = HttpBusinessConstant.SORT_TYPE_DESC
}
