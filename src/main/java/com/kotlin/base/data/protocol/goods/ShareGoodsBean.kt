/*
 * Holds one goods item's id with its share and view counts, all nullable.
 */
package com.kotlin.base.data.protocol.goods

import java.io.Serializable

data class ShareGoodsBean(
    var goodsId: Long? = null,
    var shares: Long? = null,
    var views: Long? = null,
) : Serializable
