/*
 * Caches the company push settings parsed from the settings repository and answers whether each
 * voice push is enabled. The cache is written inside the request's map step, so any subscription
 * to refresh or retryRequestSetting stores the result. The enabled checks read a lateinit field,
 * so calling them before the first successful load throws.
 */
package com.kotlin.base.utils

import com.kotlin.base.data.protocol.setting.PushSetting
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.data.utils.isEnable
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import io.reactivex.rxjava3.core.Observable

object PushSettingManager {

    private lateinit var pushSetting : PushSetting


    fun getPushSetting(): PushSetting {
        return pushSetting
    }

    fun refresh() {
        requestSetting().subscribeWithLifecycleBinding(PushSettingObserver())
    }

    /**
     * On error, it re-subscribes to the request up to five more times before passing the error on.
     */
    fun retryRequestSetting(): Observable<PushSetting> = requestSetting().retry(5)


    fun isNewOrderVoicePushEnabled(): Boolean {
        return pushSetting.newOrderVoicePush.isEnable()
    }

    fun isOrderReceiveVoicePushEnabled(): Boolean {
        return pushSetting.orderReceiveVoicePush.isEnable()
    }

    fun isClientRegisterVoicePushEnabled(): Boolean {
        return pushSetting.clientRegisterVoicePush.isEnable()
    }



    private fun parsePushSetting(info: SettingOriginalInfo): PushSetting {
        // Setting the field here is what fills the cache for every caller of requestSetting.
        pushSetting = JsonUtils.fromJson(info.pushSetting, PushSetting::class.java)
        return pushSetting
    }

    private fun requestSetting(): Observable<PushSetting> =
        CompanySettingRepository.commonGetPushSettingInfo().map { parsePushSetting(it) }

    class PushSettingObserver : SimpleObserver<PushSetting>() {

        /**
         * Nothing to do here, since parsePushSetting has already stored the value.
         */
        override fun onNext(result: PushSetting) {
        }

        override fun onError(e: Throwable) {
            ErrorUtils.showError(e)
        }

    }
}
