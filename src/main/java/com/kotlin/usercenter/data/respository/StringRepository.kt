/*
 * Returns the String result of UploadTokenApi.getUploadToken wrapped in BaseResp, as an
 * unscheduled Observable built from a new RetrofitFactory service on each call.
 */
package com.kotlin.usercenter.data.respository

import app.api3.UploadTokenApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class StringRepository @Inject constructor() {

    fun getConfigText(): Observable<BaseResp<String>> {
        return RetrofitFactory.instance.create(UploadTokenApi::class.java)
            .getUploadToken()
    }
}
