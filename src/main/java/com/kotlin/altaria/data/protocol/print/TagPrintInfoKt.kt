/*
 * JvmName fixes the Java-facing class name; the extension returns a new TagPrintInfo with all five
 * fields copied from the receiver.
 */
@file:JvmName("TagPrintInfoKt")

package com.kotlin.altaria.data.protocol.print

fun TagPrintInfo.copyDeep(): TagPrintInfo {
    return TagPrintInfo().apply {
        // Inside apply, bare names resolve to the new object, so the source is reached through
        // this@copyDeep.
        name = this@copyDeep.name
        pageSize = this@copyDeep.pageSize
        codeType = this@copyDeep.codeType
        priceTypeId = this@copyDeep.priceTypeId
        tagTemplateId = this@copyDeep.tagTemplateId
    }
}
