/*
 * Mutable template summary; as a plain class it compares by identity.
 */
package com.kotlin.altaria.data.protocol.print

class TemplateInfo(
        var templateId: String? = null,
        var name: String? = null,
        var pageSize: Int? = null,
        var isSelect: Int? = null
)
