/*
 * Same fields as TemplateField plus field_name, held as mutable nullable data-class properties.
 */
package com.kotlin.altaria.data.protocol.print

data class TemplateFieldDetail(
        var field_code: String?,
        var field_id: Long?,
        var field_name: String?,
        var is_export: Long?,
        var is_lock: Long?,
        var is_show: Long?,
        var sort_order: Long?
)
