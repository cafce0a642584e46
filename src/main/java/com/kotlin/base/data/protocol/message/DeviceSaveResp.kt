/*
 * Response that carries a single result flag, which defaults to false.
 */
package com.kotlin.base.data.protocol.message

data class DeviceSaveResp(
    var result: Boolean = false,
)
