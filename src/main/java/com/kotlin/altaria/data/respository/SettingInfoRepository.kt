/*
 * Reads and writes server setting entries keyed by a caller-supplied path string. Every method
 * builds a new SettingApi from RetrofitFactory, hands path and any parameter to it unchanged and
 * returns the raw stream. Results arrive as BaseResp<SettingOriginalInfo>, with no applySchedulers
 * step.
 */
package com.kotlin.altaria.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.altaria.data.protocol.SettingInfoReq

import app.api.SettingApi

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class SettingInfoRepository @Inject constructor(){

    fun getSettingInfo(path: String) : Observable<BaseResp<SettingOriginalInfo>> {
        return RetrofitFactory.getInstance()
                .create(SettingApi::class.java)
                .getSettingByUrl(path)
    }

    fun updateSettingInfo(path: String, param: SettingInfoReq) : Observable<BaseResp<SettingOriginalInfo>> {
        return RetrofitFactory.getInstance()
                .create(SettingApi::class.java)
                .postSettingByUrl(path, param)
    }

    /**
     * Same read as getSettingInfo plus a second string, handed to getSettingByCardNo;
     * saveSettingInfo likewise differs from updateSettingInfo only in calling postSettingByPath
     * instead of postSettingByUrl.
     */
    fun getSettingInfoByParam(path: String, param: String): Observable<BaseResp<SettingOriginalInfo>> {
        return RetrofitFactory.getInstance()
                .create(SettingApi::class.java)
                .getSettingByCardNo(path, param)
    }

    fun saveSettingInfo(path: String, param: SettingInfoReq): Observable<BaseResp<SettingOriginalInfo>> {
        return RetrofitFactory.getInstance()
                .create(SettingApi::class.java)
                .postSettingByPath(path, param)
    }
}
