/*
 * Groups a store's setting objects, contact and mobile strings, and a payment-method object into
 * one mutable holder that, as a Kotlin data class, compares, hashes and prints field by field.
 */
package com.kotlin.base.data.protocol.setting

/**
 * A no-argument instance gets a fresh default object for each nested setting except orderSetting
 * and pushSetting, which start null like contact and mobile. copy() shares nested objects, so
 * changes through either instance show in both.
 */
data class SettingResultlInfo(
    var costingMethodSetting: CostingMethodSetting? = CostingMethodSetting(),
    var priceDecimalSetting: PriceDecimalSetting? = PriceDecimalSetting(),
    var quantityDecimalSetting: QuantityDecimalSetting? = QuantityDecimalSetting(),
    var saleSetting: SaleSetting? = SaleSetting(),
    var operationSetting: OperationSetting? = OperationSetting(),
    var peopleNum: PeopleNum? = PeopleNum(),
    var procurementSetting: ProcurementSetting? = ProcurementSetting(),
    var storeCompanyAnnouncement: StoreCompanyAnnouncement? = StoreCompanyAnnouncement(),
    var storeSetting: StoreSetting? = StoreSetting(),
    var storeShowPriceSetting: StoreShowPriceSetting? = StoreShowPriceSetting(),
    var storeInfo: StoreInfo? = StoreInfo(),
    var contact: String? = null,
    var mobile: String? = null,
    var payChannel: PayMethodInfo? = PayMethodInfo(),
    var orderSetting: OrderSetting? = null,
    var pushSetting: PushSetting? = null


)
