package com.kotlin.base.data.protocol.goods.detail

import java.io.Serializable
import java.util.ArrayList

/**
 * 商品分类信息
 */
data class CategoryBean(var id: Long? = null, var name: String? = null, var path: ArrayList<Long>? = null) : Serializable
