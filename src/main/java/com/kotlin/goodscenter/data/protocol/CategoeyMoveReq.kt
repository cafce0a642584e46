/*
 * Request data naming a category id and an after id; both are nullable and default to null.
 */
package com.kotlin.goodscenter.data.protocol

data class CategoeyMoveReq(
    var after: Long? = null,
    var id: Long? = null
)
