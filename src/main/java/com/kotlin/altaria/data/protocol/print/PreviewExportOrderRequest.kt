/*
 * Wraps a non-null list of TemplateFieldDetail entries, and that list may be empty.
 */
package com.kotlin.altaria.data.protocol.print

data class PreviewExportOrderRequest(
    var templateFieldList: List<TemplateFieldDetail>
)
