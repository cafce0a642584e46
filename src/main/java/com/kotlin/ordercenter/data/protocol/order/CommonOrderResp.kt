package com.kotlin.ordercenter.data.protocol.order

import java.io.Serializable

/**
 * 单据请求的通用返回
 */
class CommonOrderResp(
        var data : String? = null,
        // 商品内容改动
        var goodsChanged: Boolean? = null,
        // 存在商品删除
        var goodsDeleted: Boolean? = null,
        // 商品下架
        var goodsUnSale: Boolean? = null,
        // 规格下架
        var skuUnSale: Boolean? = null) : Serializable
