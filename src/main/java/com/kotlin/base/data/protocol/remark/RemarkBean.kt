/*
 * Wraps one non-null remark string, the element type of the grouped remark lists.
 */
package com.kotlin.base.data.protocol.remark

data class RemarkBean(
    val remark: String
)
