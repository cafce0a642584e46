/*
 * Request body holding only a nullable company id, which is unset by default.
 */
package com.kotlin.base.data.protocol.upload

data class CommonAliOssSpaceReq(
    var companyId: Long? = null
)
