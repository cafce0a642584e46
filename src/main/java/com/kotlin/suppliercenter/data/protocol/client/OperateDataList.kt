/*
 * Serializable wrapper around a nullable list of operation entries.
 */
package com.kotlin.suppliercenter.data.protocol.client

import java.io.Serializable

class OperateDataList(

    var dataList: List<GoodsOperateBean>? = null,
) : Serializable
