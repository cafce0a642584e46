/*
 * Posts to a logout URL given by the caller and passes the result through flatMapBaseResp, so
 * callers get only an untyped Any.
 */
package com.kotlin.base.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.ext.flatMapBaseResp
import talrinor.api.UrlPostApi
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Url

/***
 * 这是一个登录退出时使用到的仓库合集封装
 */
object LoginRepository {

    /**
     * Created on the first access to LoginRepository and reused for every logout call.
     */
    val api: UrlPostApi = RetrofitFactory.instance.create(UrlPostApi::class.java)

    /***
     * 退出登录数据
     */
    fun commonLoginOut(@Url url:String): Observable<Any> = api.postUrl(url).flatMapBaseResp()

}
