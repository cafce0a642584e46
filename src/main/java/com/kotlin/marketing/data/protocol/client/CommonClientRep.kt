package com.kotlin.marketing.data.protocol.client

/**
 * 通用
 */
data class CommonClientRep(
        val result: Boolean? = null
)
