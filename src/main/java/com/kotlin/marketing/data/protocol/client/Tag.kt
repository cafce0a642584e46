/*
 * Id and name pair; both are nullable, so either may be absent.
 */
package com.kotlin.marketing.data.protocol.client

data class Tag(
    var id: Long? = null,
    var name: String? = null
)
