package com.kotlin.base.data.protocol.goods

import java.io.Serializable

//商品标签
data class Tag(var tagId: Long? = null, var tagName: String? = null) :Serializable
