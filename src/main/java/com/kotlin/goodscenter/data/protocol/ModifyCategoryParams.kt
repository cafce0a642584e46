/*
 * Parameters carrying the category ids to assign, null by default.
 */
package com.kotlin.goodscenter.data.protocol

data class ModifyCategoryParams (
    var categoryIds : List<Long>? = null
)
