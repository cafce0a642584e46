/*
 * Names each kind of setting, such as decimal places, costing method, sales, stock, store, order
 * and push settings, by a fixed string.
 */
package com.kotlin.altaria.data.protocol

/**
 * Each property starts out holding its own name as text, but as a nullable var any code may
 * replace it or set it to null.
 */
object SettingInfoKeys {
    //价格小数位数
    var priceDecimalSetting :String ?= "priceDecimalSetting"
    //数量小数位数
    var quantityDecimalSetting: String ?= "quantityDecimalSetting"
    // 核算方式设置
    var costingMethodSetting: String?   = "costingMethodSetting"
    //人数
    var peopleNum: String ?= "peopleNum"
    //销售设置
    var saleSetting :String ? = "saleSetting"
    //经营设置
    var operationSetting :String ? = "operationSetting"
    //进货设置
    var procurementSetting :String ? = "procurementSetting"
    //库存设置
    var inventorySetting: String ?= "inventorySetting"
    //门店公司公告
    var storeCompanyAnnouncement :String ?= "storeCompanyAnnouncement"
    //门店设置
    var storeSetting :String ?= "storeSetting"
    //门店商品展示价格模式
    var storeShowPriceSetting :String ?= "storeShowPriceSetting"
    //门店信息
    var storeInfo :String ?= "storeInfo"
    //订单设置
    var orderSetting :String ?= "orderSetting"
    //推送设置
    var pushSetting :String ?= "pushSetting"

}
