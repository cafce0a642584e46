/*
 * Holds an optional string buffer and its content type.
 */
package com.kotlin.usercenter.data.protocol.company

data class WxaQrcode(var buffer: String? = null, var contentType: String? = null)
