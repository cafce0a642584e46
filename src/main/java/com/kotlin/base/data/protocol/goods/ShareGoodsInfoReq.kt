/*
 * Wraps a nullable, mutable list of goods ids, Java-serializable as one object.
 */
package com.kotlin.base.data.protocol.goods

import java.io.Serializable
import java.util.ArrayList

data class ShareGoodsInfoReq(var goodsIds: ArrayList<Long>? = null) : Serializable
