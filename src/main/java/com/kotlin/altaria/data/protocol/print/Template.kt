/*
 * Data class with no defaults: all three nullable arguments must be passed, and only the list is
 * reassignable.
 */
package com.kotlin.altaria.data.protocol.print

data class Template(
    var templateFieldDetailList: List<TemplateFieldDetail>?,
    val templateId: Long?,
    val templateType: Long?
)
