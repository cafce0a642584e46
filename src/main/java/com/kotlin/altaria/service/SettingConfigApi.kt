/*
 * Declares config-service calls that take their path as an argument, so one set of four methods
 * serves every setting section named by the constants below.
 */
package com.kotlin.altaria.service

import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.altaria.data.protocol.SettingInfoReq

import io.reactivex.rxjava3.core.Observable

/**
 * @desc 设置模块相关的接口
 */
interface SettingConfigApi {

    companion object {
        const val baseUrl = "web/config-srv/"
        const val storeShowPricePath ="${baseUrl}v0/company/store-show-price"
        /**
         * storePath and storeSavePath hold the same string, as do the operation and system pairs.
         * Reading and saving differ by the method called, not by the path.
         */
        const val storePath ="${baseUrl}v0/company/store"
        const val storeSavePath = "${baseUrl}v0/company/store"
        const val storeAnnouncementPath = "${baseUrl}v0/company/store-company-announcement"
        const val operationPath = "${baseUrl}v0/company/operation"
        const val operationSavePath = "${baseUrl}v0/company/operation"

        const val systemPriceDecimalPath ="${baseUrl}v0/company/system-price-decimal"
        const val systemQuantityDecimalPath ="${baseUrl}v0/company/system-quantity-decimal"
        const val systemCostingMethodPath ="${baseUrl}v0/company/system-costing-method"
        const val systemProcurementPath ="${baseUrl}v0/company/system-procurement"
        const val systemSalePath ="${baseUrl}v0/company/system-sale"
        const val systemPath ="${baseUrl}v0/company/system"
        const val systemSavePath = "${baseUrl}v0/company/system"
        const val configPath = "${baseUrl}v0/company/config"
        const val payChannelPath = "${baseUrl}v0/company/payChannel"

    }

    /**
     * 获取配置接口
     */
    fun getSettingOriginal(path: String): Observable<SettingOriginalInfo>

    /**
     * Works like getSettingOriginal but takes an extra param string alongside the path.
     */
    fun getSettingByParam(path: String, param: String): Observable<SettingOriginalInfo>

    fun saveSetting(path: String, param: SettingInfoReq): Observable<SettingOriginalInfo>

    /**
     * saveSetting and updateSetting both take a path and a SettingInfoReq and return
     * SettingOriginalInfo. In this declaration they differ only by name.
     */
    fun updateSetting(path: String, param: SettingInfoReq): Observable<SettingOriginalInfo>

}
