package com.kotlin.ordercenter.data.protocol.order

import java.io.Serializable

/**
 * @ClassName: OrderExportInfo 订单导出信息
 */
data class OrderExportInfo(
    var url: String? = null
) : Serializable
