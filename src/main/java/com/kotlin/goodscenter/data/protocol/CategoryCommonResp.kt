/*
 * Response with an existence flag, false by default, plus optional category details.
 */
package com.kotlin.goodscenter.data.protocol

data class CategoryCommonResp(
    var exist: Boolean = false
){
    /**
     * Declared in the class body, so equals, hashCode, toString and copy ignore it.
     */
    var goodsCategory: GoodsCategory? = null // 品类详情
}
