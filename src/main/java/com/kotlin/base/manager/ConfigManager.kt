/*
 * Refreshes the three config managers one after another, starting with push settings.
 */
package com.kotlin.base.manager

import com.kotlin.base.utils.PushSettingManager

/**
 * 回到首页时重新拉取启动页加载过的门店配置（推送、金额限制、库存设置）
 */
object ConfigManager {
    fun refresh() {
        PushSettingManager.refresh()
        AmountLimitManager.refresh()
        InventorySettingManager.refresh()
    }
}
