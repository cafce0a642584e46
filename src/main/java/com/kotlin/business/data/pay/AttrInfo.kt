package com.kotlin.business.data.pay

import java.io.Serializable

/**
 * 补充资料中文件的相关描述
 */
data class AttrInfo(
        var name: String? = null,
        // 路径
        var url: String? = null,
        var type: Int? = null
) : Serializable
