/*
 * Holds the filters for one goods cost log list query; every field may be null, and type starts as
 * the Any key.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

data class GoodsCostLogListReq(
    var goodsId: Long? = null ,
    var salesman: Long? = null,
    var timeRange: TimeRange? = null,
    var type: String? = GoodsCostType.Any.key,
    var limit: Long? = null,
    var after: String? = null,
    var staffName:String? = null,
    var quickTimeTagId :String? = null
) : Serializable
