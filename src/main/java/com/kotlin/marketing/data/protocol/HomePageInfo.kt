/*
 * Groups the company, goods and client overviews into one serializable home-page payload, and any
 * part may be null.
 */
package com.kotlin.marketing.data.protocol

import java.io.Serializable

data class HomePageInfo(
    var company:Company ?= null,// 企业信息
    var goods:Goods ?= null, // 商品概况
    var client:Client ?=null//客户概况
):Serializable {

}
