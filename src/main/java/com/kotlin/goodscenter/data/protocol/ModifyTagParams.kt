/*
 * Holds a nullable list of tag ids, and each id in it may also be null.
 */
package com.kotlin.goodscenter.data.protocol

data class ModifyTagParams(
        var tagIds: List<Int?>? = null
)
