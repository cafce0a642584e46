/*
 * Pairs a cart type, which defaults to 0, with goods ids, which default to an empty list.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.request

data class StockCartSearchReq(var cartType: Int = 0
,var goodsIds:ArrayList<String>  = arrayListOf())
