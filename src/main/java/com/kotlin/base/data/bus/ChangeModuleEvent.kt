package com.kotlin.base.data.bus

/**
 * @file: ChangeModuleEvent.kt
 * @description: 切换模块
 */
enum class ChangeModuleEvent(var moduleName: String) {

    /**
     * Each constant's moduleName is its own name in lowercase, e.g. SALE carries "sale".
     */
    SALE("sale"),//进销存
    PURCHASE("purchase") //采购
}
