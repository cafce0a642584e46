/*
 * Holds one field's text id, name, deleted state, display code and value.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class Field(
    val fieldId: String,
    val fieldName: String,
    val isDeleted: Boolean,
    val isDisplay: Int,
    val value: String
)
