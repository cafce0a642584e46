/*
 * Pairs a nullable template id and type with a replaceable, nullable list of TemplateField.
 */
package com.kotlin.altaria.data.protocol.print

data class EditTemplateRequest(
        var templateFieldList: List<TemplateField>?,
        val templateId: Long?,
        val templateType: Long?
)
