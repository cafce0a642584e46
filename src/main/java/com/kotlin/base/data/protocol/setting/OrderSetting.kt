/*
 * Keeps the goods sort order as "DESC" or "ASC", defaulting to DESC.
 */
package com.kotlin.base.data.protocol.setting

class OrderSetting {

    companion object {
        val DESC: String = "DESC"
        val ASC: String = "ASC"
    }

    //商品的排列顺序
    var goodsSort: String? = DESC

}
