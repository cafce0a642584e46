/*
 * Starts with cart type 0 and an empty, appendable list of item ids.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.request

/**
 * 描述　:  移除商品
 */
class DeleteCartItemsReq {
    var cartType :Int = 0
    var itemIds = mutableListOf<String>()
}
