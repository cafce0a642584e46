package com.kotlin.altaria.data.protocol.print

/**
 * 打印模板内容
 */
class TemplateContent(
    var key: String? = null,
    var value: String? = null,
    var type: Int? = null,
    var customName: String? = null,
    var customValue: String? = null,
    var mergeAttr: Boolean? = null
) : java.io.Serializable
