/*
 * Wraps a nullable list of nullable GoodsOperateBean entries in a Serializable holder.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

class OperateDataList(
        var dataList: List<GoodsOperateBean?>? = null
) : Serializable
