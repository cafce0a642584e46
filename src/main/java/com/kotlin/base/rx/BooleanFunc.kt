/*
 * Maps a BaseResp to true when its code is in 200..299, and otherwise to a BaseException error.
 * There is no global handling and no data.
 */
package com.kotlin.base.rx

import com.kotlin.base.data.protocol.BaseResp
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * 过滤掉BaseResp，直接返回Boolean
 */
class BooleanFunc<T> : Function<BaseResp<T>, Observable<Boolean>> {
    override fun apply(t: BaseResp<T>): Observable<Boolean> {
        return if (t.code !in 200L..299L) {
            // 如果服务器返回错误，抛出异常，会走到Observer的onError方法
            Observable.error(BaseException(t.code, t.detail))
        } else {
            Observable.just(true)
        }
    }

}
