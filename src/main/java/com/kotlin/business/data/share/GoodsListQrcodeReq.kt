/*
 * Request that holds an optional list of goods ids, null by default.
 */
package com.kotlin.business.data.share

data class GoodsListQrcodeReq(var goodsIds:ArrayList<Long>? = null)
