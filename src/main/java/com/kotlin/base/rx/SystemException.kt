/*
 * Mutable holder for server error fields; BaseFunc fills only code and detail.
 */
package com.kotlin.base.rx

data class SystemException(
    var path: String? = null,
    var code: Long? = null,
    var detail: String? = null,
    var id: String? = null,
    var status: String? = null
)
