/*
 * Describes one resource by its id and path, with an index and two flag fields.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class Resource(
    val isDefault: Int,
    val isDeleted: Boolean,
    val path: String,
    val resourceId: String,
    val resourceIndex: Int
)
