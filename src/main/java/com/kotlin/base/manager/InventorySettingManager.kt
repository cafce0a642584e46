/*
 * Fetches the company inventory setting, parses its JSON and keeps the result in setting.
 * loadSetting retries 5 times for startup loading; refresh subscribes with lifecycle binding and
 * shows any error.
 */
package com.kotlin.base.manager

import com.kotlin.base.data.protocol.setting.InventorySetting
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.data.utils.isEnable
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import io.reactivex.rxjava3.core.Observable

object InventorySettingManager {

    /**
     * Reading this before a successful parseSetting throws UninitializedPropertyAccessException,
     * and isInventoryDisplayEnabled reads it.
     */
    lateinit var setting: InventorySetting
        private set

    private fun parseSetting(info: SettingOriginalInfo): InventorySetting {
        // The property is assigned as a side effect of mapping, so every subscriber that gets an
        // emission has also updated the cached setting.
        val setting: InventorySetting = JsonUtils.fromJson(info.inventorySetting, InventorySetting::class.java)
        this.setting = setting
        return setting
    }

    fun refresh() {
        requestSetting().subscribeWithLifecycleBinding(InventorySettingSubscriber())
    }

    private fun requestSetting(): Observable<InventorySetting> {
        return CompanySettingRepository.commonGetInventorySettingInfo()
            .map { parseSetting(it) }
    }

    fun loadSetting(): Observable<InventorySetting> {
        return requestSetting().retry(5)
    }

    fun isInventoryDisplayEnabled(): Boolean {
        return setting.displayAvailableInventory.isEnable()
    }

    class InventorySettingSubscriber : SimpleObserver<InventorySetting>() {
        override fun onNext(result: InventorySetting) {
        }

        override fun onError(error: Throwable) {
            ErrorUtils.showError(error)
        }
    }
}
