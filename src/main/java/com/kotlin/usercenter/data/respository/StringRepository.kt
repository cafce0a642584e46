package com.kotlin.usercenter.data.respository

import app.api3.UploadTokenApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp

import io.reactivex.rxjava3.core.g0_2

import javax.inject.Inject

class StringRepository @Inject constructor() {

    /**
     * Returns the string payload of UploadTokenApi's uploadToken call, still wrapped in BaseResp.
     */
    fun getConfigText(): g0_2<BaseResp<String>> {
        return RetrofitFactory.instance.create(UploadTokenApi::class.java)
            .uploadToken
    }
}
