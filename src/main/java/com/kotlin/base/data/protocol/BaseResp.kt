/*
 * Response envelope: a numeric code, detail text and a payload of type T.
 */
package com.kotlin.base.data.protocol

data class BaseResp<T>(val code: Long, val detail: String, val data: T)
