package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.bus.BaseEvent
import java.io.Serializable

/**
 * 商品库-具体实体
 */
data class GoodsInLib(
        var goodsId : Long? = null,          // ID
        var goodsName : String? = null,      // 名称
        var barcode : String? = null,        // 条码
        var baseUnit : String? = null,       // 基本单位
        var purchase_price : String? = null,
        var resource : ArrayList<String>? = null, //  图片列表
        var details_pictures : ArrayList<String>? = null): BaseEvent(), Serializable{

}
