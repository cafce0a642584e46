package com.kotlin.ordercenter.data.protocol.order

import java.io.Serializable

/**
 * @ClassName: OperationLogDetail 操作记录详情
 */
data class OperationLogDetail(
    var content: String? = null,
    var title: String? = null
) : Serializable
