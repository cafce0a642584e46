/*
 * Holds one custom field: its id, index, name, integer display value and string value.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.result

data class CustomField(
        val display: Int,
        val fieldId: Long,
        val fieldIndex: Int,
        val fieldName: String,
        val value: String
)
