/*
 * Holds the order and goods amount limits and the decimal counts derived from them, filled from
 * the company system settings. Each settings response first writes price and quantity decimals
 * into AppSettings; loadConfig then also parses and caches the amount limits. refresh updates only
 * the decimals and ignores the result and any error.
 */
package com.kotlin.base.manager

import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.AmountLimitConfig
import com.kotlin.base.data.protocol.setting.DecimalType
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.NumberUtils
import com.kotlin.base.utils.SettingResultConverter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

object AmountLimitManager {

    /** 金额限制配置 */
    const val configKey = "AmountLimitConfig"
    /**
     * Defaults stay in effect until applyConfig overwrites them; the decimal getters read these
     * limits.
     */
    var orderMoneyMax: Long = 10000000000
    var goodsMoneyMax: Long = 100000000

    private var cachedConfig: AmountLimitConfig? = null

    /**
     * A value of -1 means not yet computed; the getter computes it once and caches it, so later
     * limit changes do not alter it unless the setter resets it to -1.
     */
    private var priceDecimalCount = -1
    private var quantityDecimalCount = -1

    var priceDecimals: Int
        get() {
            if (this.priceDecimalCount == -1)
                // The count is one less than the digit count of the limit. If getDigitCount
                // returns 11 for the default 10000000000, the result is 10; a result of zero or
                // less falls back to 10.
                this.priceDecimalCount = NumberUtils.getDigitCount(orderMoneyMax) - 1
            if (this.priceDecimalCount <= 0) {
                this.priceDecimalCount = 10
            }
            return this.priceDecimalCount
        }
        set(value) {
            this.priceDecimalCount = value
        }

    var quantityDecimals: Int
        get() {
            if (this.quantityDecimalCount == -1)
                // This works the same way as priceDecimals, but it uses goodsMoneyMax and falls
                // back to 8.
                this.quantityDecimalCount = NumberUtils.getDigitCount(goodsMoneyMax) - 1
            if (this.quantityDecimalCount <= 0) {
                this.quantityDecimalCount = 8
            }
            return this.quantityDecimalCount
        }
        set(value) {
            this.quantityDecimalCount = value
        }

    private fun requestConfig(): Observable<AmountLimitConfig> {
        return requestSettingInfo()
            .map { parseConfig(it) }
            .doOnNext { applyConfig(it) }
    }

    private fun parseConfig(info: SettingOriginalInfo): AmountLimitConfig {
        // When the limit setting is null, it yields a default AmountLimitConfig, whose null fields
        // leave the current limits unchanged in applyConfig.
        return info.orderPriceLimitSetting?.let {
            JsonUtils.fromJson(it, AmountLimitConfig::class.java)
        } ?: AmountLimitConfig()
    }

    private fun applyConfig(config: AmountLimitConfig) {
        cachedConfig = config
        config.orderMoneyMax?.let { orderMoneyMax = it }
        config.goodsMoneyMax?.let { goodsMoneyMax = it }
    }

    private fun applyDecimalSettings(info: SettingOriginalInfo) {
        // Conversion or lookup failures are swallowed, so AppSettings keep their previous decimals
        // and the stream still emits the info.
        try {
            val converted = SettingResultConverter.convert(info)
            AppSettings.quantityDecimal =
                DecimalType.getMethodByKey(converted.quantityDecimalSetting?.decimal).decimal
            AppSettings.priceDecimal =
                DecimalType.getMethodByKey(converted.priceDecimalSetting?.decimal).decimal
        } catch (e: Exception) {
        }
    }

    private fun requestSettingInfo(): Observable<SettingOriginalInfo> {
        return CompanySettingRepository.commonGetSystemSettingInfo()
            .doOnNext { applyDecimalSettings(it) }
    }

    fun loadConfig(): Observable<AmountLimitConfig> {
        // On error, this resubscribes up to 5 more times, so the settings can be requested at most
        // 6 times.
        return requestConfig().retry(5)
    }

    fun refresh() {
        requestSettingInfo().subscribeOn(Schedulers.io()).subscribe(AmountLimitRefreshSubscriber())
    }

    class AmountLimitRefreshSubscriber : SimpleObserver<SettingOriginalInfo>() {
        override fun onNext(result: SettingOriginalInfo) {
        }

        override fun onError(e: Throwable) {
        }
    }
}
