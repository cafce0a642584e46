/*
 * Holds one custom field's numeric id, name, position index, display code and value.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class CustomField(
    val display: Int,
    val fieldId: Long,
    val fieldIndex: Int,
    val fieldName: String,
    val value: String
)
