/*
 * Error-resume function for Rx chains. Only an HTTP 429 is turned into a BaseException, by parsing
 * its error body as a BaseResp; every other throwable passes through unchanged.
 */
package com.kotlin.base.rx

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.utils.JsonUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import java.io.IOException
import retrofit2.HttpException

/**
 * 统一处理错误
 */
class HttpErrorFunc<T : Any> : Function<Throwable, Observable<T>> {
    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    override fun apply(it: Throwable): Observable<T> {
        if (it is HttpException) {
            val error = it
            if (error.code() == 429) {
                // string() consumes the error body, so it cannot be read again later.
                val responseBody = error.response()?.errorBody()?.string()
                val baseResp = JsonUtils.fromJson(responseBody, BaseResp::class.java)
                return Observable.error(BaseException(baseResp.code, baseResp.detail))
            }
        }
        return Observable.error(it)
    }
}
