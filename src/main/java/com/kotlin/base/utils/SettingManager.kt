/*
 * Fetches the company settings, turns each JSON-string section of the raw reply into a typed
 * object, and keeps the result as a process-wide cache. Every fetch goes through requestSettings:
 * map parses and caches the reply, then doOnNext copies two operation flags into AppSettings.
 * loadSettings and refreshSettings subscribe to that chain and differ only in whether errors are
 * reported. The cache and the is* helpers may be read only after one fetch has emitted; before
 * that, reading settingResultInfo throws.
 */
package com.kotlin.base.utils

import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.setting.CostingMethodSetting
import com.kotlin.base.data.protocol.setting.OperationSetting
import com.kotlin.base.data.protocol.setting.OrderSetting
import com.kotlin.base.data.protocol.setting.PayMethodInfo
import com.kotlin.base.data.protocol.setting.PeopleNum
import com.kotlin.base.data.protocol.setting.PriceDecimalSetting
import com.kotlin.base.data.protocol.setting.ProcurementSetting
import com.kotlin.base.data.protocol.setting.QuantityDecimalSetting
import com.kotlin.base.data.protocol.setting.SaleSetting
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.data.protocol.setting.StoreCompanyAnnouncement
import com.kotlin.base.data.protocol.setting.StoreInfo
import com.kotlin.base.data.protocol.setting.StoreSetting
import com.kotlin.base.data.protocol.setting.StoreShowPriceSetting
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import io.reactivex.rxjava3.core.Observable

/**
 * 全局配置管理器
 * - 统一拉取 [SettingResultlInfo] 并缓存
 * - 提供静默/显式两种请求模式（通过统一的 [requestSettings] 支持 retry/doOnNext）
 *
 */
object SettingManager {
    /** 保存当前有效的配置信息 */
    lateinit var settingResultInfo: SettingResultlInfo
        /**
         * Only storeSettingResult assigns it; until then any read throws
         * UninitializedPropertyAccessException.
         */
        private set

    /**
     * Each section of the raw reply is a JSON string parsed on its own; contact and mobile are
     * copied as they are. A null reply passes null for every section.
     */
    private fun buildSettingResult(result: SettingOriginalInfo?): SettingResultlInfo {
        val costingMethodSetting =
            JsonUtils.fromJson(result?.costingMethodSetting, CostingMethodSetting::class.java)
        val priceDecimalSetting =
            JsonUtils.fromJson(result?.priceDecimalSetting, PriceDecimalSetting::class.java)
        val quantityDecimalSetting =
            JsonUtils.fromJson(result?.quantityDecimalSetting, QuantityDecimalSetting::class.java)
        val saleSetting = JsonUtils.fromJson(result?.saleSetting, SaleSetting::class.java)
        val operationSetting =
            JsonUtils.fromJson(result?.operationSetting, OperationSetting::class.java)
        val peopleNum = JsonUtils.fromJson(result?.peopleNum, PeopleNum::class.java)
        val procurementSetting =
            JsonUtils.fromJson(result?.procurementSetting, ProcurementSetting::class.java)
        val storeCompanyAnnouncement = JsonUtils.fromJson(
            result?.storeCompanyAnnouncement,
            StoreCompanyAnnouncement::class.java
        )
        val storeSetting = JsonUtils.fromJson(result?.storeSetting, StoreSetting::class.java)
        val storeShowPriceSetting =
            JsonUtils.fromJson(result?.storeShowPriceSetting, StoreShowPriceSetting::class.java)
        val storeInfo = JsonUtils.fromJson(result?.storeInfo, StoreInfo::class.java)
        val payChannel = JsonUtils.fromJson(result?.payChannel, PayMethodInfo::class.java)
        val orderSetting = JsonUtils.fromJson(result?.orderSetting, OrderSetting::class.java)
        return SettingResultlInfo(
            costingMethodSetting,
            priceDecimalSetting,
            quantityDecimalSetting,
            saleSetting,
            operationSetting,
            peopleNum,
            procurementSetting,
            storeCompanyAnnouncement,
            storeSetting,
            storeShowPriceSetting,
            storeInfo,
            result?.contact,
            result?.mobile,
            payChannel,
            orderSetting
        )
    }

    /**
     * Caching happens inside map, so the cache is already replaced when doOnNext and the
     * subscriber see the value.
     */
    private fun storeSettingResult(info: SettingOriginalInfo): SettingResultlInfo {
        settingResultInfo = buildSettingResult(info)
        return settingResultInfo
    }

    private fun applyPermissionFlags(info: SettingResultlInfo) {
        // Only the exact string "T" turns a flag on; a missing operationSetting or any other value
        // sets it to false.
        AppSettings.collectionEqualPayable = info.operationSetting?.collectionEqualPayable == "T"
        AppSettings.continuousSweepCode = info.operationSetting?.continuousSweepCode == "T"
    }

    fun loadSettings() {
        requestSettings().subscribeWithLifecycleBinding(SilentSettingObserver())
    }

    fun getCachedSettings(): Observable<SettingResultlInfo> {
        // settingResultInfo is read now, not on subscribe, so this throws at the call if nothing
        // has been fetched yet and emits the value cached at this moment.
        return Observable.just(settingResultInfo)
    }

    fun requestSettings(): Observable<SettingResultlInfo> {
        return CompanySettingRepository.commonGetOperationSettingInfo()
            .map { storeSettingResult(it) }
            .doOnNext { applyPermissionFlags(it) }
    }

    fun refreshSettings() {
        requestSettings()
            .subscribeWithLifecycleBinding(LoggingSettingObserver())
    }

    fun requestSettingsWithRetry(): Observable<SettingResultlInfo> {
        // retry(5) resubscribes to the whole chain after each of up to five errors, giving at most
        // six attempts; the sixth error reaches the subscriber.
        return requestSettings().retry(5)
    }

    fun isSearchModeStraightly(): Boolean {
        return settingResultInfo.operationSetting?.search == HttpBusinessConstant.GOODS_SEARCH_MODE_STRAIGHTLY
    }

    fun isScanOrderEnabled(): Boolean {
        return settingResultInfo.operationSetting?.isScanOrder == "T"
    }

    fun isDefaultSaleUnitMode(): Boolean {
        return settingResultInfo.operationSetting?.barcodeForUnit == HttpBusinessConstant.SCAN_UNIT_MODE_DEFAULT_SALE
    }

    private class SilentSettingObserver : SimpleObserver<SettingResultlInfo>() {
        /**
         * Errors are dropped, so a failed load leaves the previous cache, or none, in place.
         */
        override fun onNext(t: SettingResultlInfo) = Unit
        override fun onError(e: Throwable) {}
    }

    private class LoggingSettingObserver : SimpleObserver<SettingResultlInfo>() {
        override fun onNext(t: SettingResultlInfo) = Unit
        override fun onError(e: Throwable) {
            // Same chain as the silent observer, but a failure is passed to ErrorUtils.showError.
            ErrorUtils.showError(e)
        }
    }
}
