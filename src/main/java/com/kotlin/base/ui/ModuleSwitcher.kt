package com.kotlin.base.ui

/**
 * 首页按 key 切换模块（销售、采购、资金、报表、营销、库存）
 */
interface ModuleSwitcher {
    fun switchModule(key: String)
}
