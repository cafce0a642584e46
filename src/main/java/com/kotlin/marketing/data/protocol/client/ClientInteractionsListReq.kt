package com.kotlin.marketing.data.protocol.client

import java.io.Serializable

/**
 * 批量获取客户是否有跟进记录
 */
data class ClientInteractionsListReq(
        var clientIds: List<Long>? = null
) : Serializable
