/*
 * Carries one goods cost update request, whose type starts as the ManualChange code, 1.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

data class GoodsCostUpdateReq(

    var goodsId: Long? = null,
    var cost: String? = null,
    var remark: String? = null,
    var method: Long? = null,
    var order: Long? = null,
    var type: Int? = GoodsCostType.ManualChange.intVal
) : Serializable
