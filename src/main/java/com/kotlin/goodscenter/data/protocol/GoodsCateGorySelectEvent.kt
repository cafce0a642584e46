package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.data.bus.BaseEvent
import java.io.Serializable

//单个商品的类目选择事件
data class GoodsCateGorySelectEvent(var isDelete :Boolean = false , var goodsCategory: GoodsCategory) : BaseEvent(),Serializable
