package com.kotlin.marketing.data.protocol.client

import java.io.Serializable

/**
 * 保存跟进记录
 */
data class FollowLogSaveReq(
        var clientId: Long? = null,
        var images: List<String>? = null,
        var remark: String? = null,
        var tags: List<String>? = null
) : Serializable
