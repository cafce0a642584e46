/*
 * Carries a status reply: detail text, plus a nullable success flag and error code.
 */
package com.kotlin.ordercenter.data.protocol.order

data class PayStatusRes(var detail: String, var success: Boolean?, var errCode: Long?)
