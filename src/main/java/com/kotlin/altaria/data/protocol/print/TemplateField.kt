package com.kotlin.altaria.data.protocol.print

/**
 * 列字段
 */
data class TemplateField(
    var field_code: String?,
    var field_id: Long?,
    var is_export: Long?,
    var is_lock: Long?,
    var is_show: Long?,
    var sort_order: Long?
)
