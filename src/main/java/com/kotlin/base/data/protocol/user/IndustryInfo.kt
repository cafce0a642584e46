package com.kotlin.base.data.protocol.user

import java.io.Serializable

/**
 * 行业标签集合
 */
data class IndustryInfo(
    var first: ArrayList<IndustryBean>? = null,
    var hash: String? = null,
    var isChange: String? = null,
    var second: Map<String, IndustryBeanList>? = null
): Serializable
