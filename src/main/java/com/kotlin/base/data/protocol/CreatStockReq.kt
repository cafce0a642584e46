/*
 * Request body carrying an optional name, a remark and an integer status.
 */
package com.kotlin.base.data.protocol

data class CreatStockReq(
    var name: String? = null,
    var remark: String? = null,
    var status: Int? = null
)
