/*
 * Serializable wrapper holding a nullable list of goods categories.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

class GoodsCategoryListInfo(
    var children: ArrayList<GoodsCategory>? = null
) : Serializable
