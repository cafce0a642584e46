package com.kotlin.marketing.data.protocol.client

/**
 *
 * 客户-详情-互动日志-请求参数
 */
data class InteractionLogsReq(
    var limit: Int = 20,
    // 列表游标，第一次传 null，后续传列表最后一个的 logId
    var lastId: Long? = null,
    // 需要查询的客户 id
    var clientId: Long? = null,
    // 查看模式： CONTACT：联系记录，DYNAMIC：互动记录
    var mode: String? = InteractionModeType.CONTACT.value
)
