package com.kotlin.marketing.data.protocol.client

/**
 * logId: 日志ID
 * actionType: 触发动作id
 * actionAt: 触发时间
 * staffName: 触发人
 * detail: 日志详情
 */
data class InteractionLogsRespItem(
    var actionAt: String? = null,
    var actionType: Int? = InteractionActionType.None.key,
    var detail: InteractionLogsDetail? = null,
    var staffName: String? = null,
    var logId: Long? = null,
) {
    //判断列表蓝的布局高度
    var itemHeight: Int? = null
}
