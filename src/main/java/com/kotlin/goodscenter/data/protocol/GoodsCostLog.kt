/*
 * Single cost log entry; every field is nullable and defaults to null, including the related
 * order.
 */
package com.kotlin.goodscenter.data.protocol

data class GoodsCostLog(
    var cost:Double?=null,
    var createUser:String?=null,
    var createdAt:String?=null,
    var logId:Long?=null,
    var method:String?=null,
    var order: RelOrder?=null,
    var type:Int?=null,
    var remark: String? = null//备注
)
