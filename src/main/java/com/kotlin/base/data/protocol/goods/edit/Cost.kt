package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

/**
 * @description 商品价格
 */
data class Cost(
        var remark: String? = null
) : Serializable
