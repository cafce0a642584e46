package com.kotlin.base.data.protocol.user

/**
 * Title:AdressInfo
 */
data class AdressInfo(val message: String? = null,
                      val request_id: String? = null,
                      val result: Result? = null,
                      val status: Int? = null)
