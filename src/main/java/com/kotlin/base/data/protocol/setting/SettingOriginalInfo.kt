/*
 * Groups store settings as flat nullable strings, each defaulting to null, so a partial record can
 * be built and then filled field by field.
 */
package com.kotlin.base.data.protocol.setting

/**
 * Every field is a mutable String, even numeric-looking ones such as peopleNum and the
 * decimal-place settings, so any conversion to numbers is left to the code reading them; data
 * class equality compares all twenty fields.
 */
data class SettingOriginalInfo(
        var costingMethodSetting: String? = null, //计价方式
        var priceDecimalSetting: String? = null, //价格保留小数位
        var quantityDecimalSetting: String? = null, //数量保留小数位
        var saleSetting: String? = null, //销售模式
        var operationSetting: String? = null, //显示模式
        var peopleNum: String? = null, //门店人数
        var procurementSetting: String? = null, //采购模式
        var storeCompanyAnnouncement: String? = null,
        var storeSetting: String? = null,
        var storeShowPriceSetting: String? = null, //门店显示价格设置
        var storeInfo: String? = null,
        var contact: String? = null,
        var mobile: String? = null,
        var orderSetting: String? = null,
        var payChannel: String? = null,
        var bankName: String? = null,
        var bankCode: String? = null,
        var pushSetting: String? = null,
        var orderPriceLimitSetting: String? = null,
        var inventorySetting: String? = null //总库存设置
)
