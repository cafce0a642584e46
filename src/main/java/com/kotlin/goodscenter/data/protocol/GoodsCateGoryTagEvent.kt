/*
 * Serializable event, extending BaseEvent, that pairs a goods category with a delete flag and an
 * optional level.
 */
package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.data.bus.BaseEvent
import java.io.Serializable

data class GoodsCateGoryTagEvent(
    var isDelete: Boolean = false,
    var goodsCategory: GoodsCategory,
    var currentlevel: Int? = null) : BaseEvent(),
    Serializable
