package com.kotlin.marketing.data.protocol.client

/**
 * 获取客户最近一次跟进记录类型
 */
data class ClientInteractionBean(
        var actionType: Int? = InteractionActionType.None.key,
        var lastActionAt: String? = null
)
