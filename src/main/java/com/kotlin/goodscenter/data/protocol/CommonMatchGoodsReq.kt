package com.kotlin.goodscenter.data.protocol

/**
 * 通用商品库图片匹配请求(无参数: 匹配本店全部商品)
 */
class CommonMatchGoodsReq
