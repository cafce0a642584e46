package com.kotlin.base.data.protocol.goods.detail

import java.io.Serializable

//协议,请求参数
data class GoodsDetailBeanReq(
    var fields:String? = null,
    var goodsId:Long? = null
):Serializable
