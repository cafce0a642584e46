/*
 * Data class of five nullable fields with generated field-wise equals, hashCode and copy.
 */
package com.kotlin.altaria.data.protocol.print

data class TagPrintInfo(
    var name: String? = null,
    var pageSize: Int? = null,
    var codeType: Int? = null,
    var priceTypeId: Long? = null,
    var tagTemplateId: Long? = null
)
