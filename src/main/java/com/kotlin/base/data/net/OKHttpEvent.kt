/*
 * Holds one request's timings and outcome as a plain mutable record. Each field has a getter and
 * setter, none of which checks its input, and unset fields read as 0, false or null.
 */
package com.kotlin.base.data.net

/** 一次请求的耗时与结果，由 OkHttp*EventListener 填写 */
class OKHttpEvent {
    /**
     * Start and end are independent fields, so an end earlier than its start is stored as given.
     */
    private var dnsStartTime = 0L
    private var dnsEndTime = 0L
    private var requestStartTime = 0L
    private var requestEndTime = 0L
    private var requestSuccess = false
    private var responseBodySize = 0L
    private var errorStack: String? = null

    fun getDnsStartTime() = dnsStartTime
    fun setDnsStartTime(time: Long) { dnsStartTime = time }
    fun getDnsEndTime() = dnsEndTime
    fun setDnsEndTime(time: Long) { dnsEndTime = time }
    fun getRequestStartTime() = requestStartTime
    fun setRequestStartTime(time: Long) { requestStartTime = time }
    fun getRequestEndTime() = requestEndTime
    fun setRequestEndTime(time: Long) { requestEndTime = time }
    fun isRequestSuccess() = requestSuccess
    fun setRequestSuccess(success: Boolean) { requestSuccess = success }
    fun getResponseBodySize() = responseBodySize
    fun setResponseBodySize(size: Long) { responseBodySize = size }
    fun getErrorStack() = errorStack
    fun setErrorStack(stack: String?) { errorStack = stack }
}
