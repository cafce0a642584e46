package com.kotlin.marketing.data.protocol.client

import java.util.ArrayList

/**
 * 客户-详情-互动日志
 */
data class InteractionLogsResp(
    var logs: ArrayList<InteractionLogsRespItem>
)
