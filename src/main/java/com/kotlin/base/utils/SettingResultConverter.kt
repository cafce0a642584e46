/*
 * Turns a raw settings reply into a SettingResultlInfo without touching any cache or global flags.
 * It parses the same eleven JSON-string sections as SettingManager's private builder but not
 * payChannel or orderSetting, and it calls the constructor with thirteen arguments instead of
 * fifteen. A result built here can therefore differ from SettingManager's cached value in those
 * two fields.
 */
package com.kotlin.base.utils

import com.kotlin.base.data.protocol.setting.CostingMethodSetting
import com.kotlin.base.data.protocol.setting.OperationSetting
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

object SettingResultConverter {
    /**
     * Each section is parsed independently with JsonUtils.fromJson into its own type. The
     * constructor arguments follow the same order as the parsed values, so adding a section means
     * inserting it at the matching constructor position.
     */
    fun convert(result: SettingOriginalInfo?): SettingResultlInfo {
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
        // contact and mobile are copied straight from the reply; a null result passes null for
        // them and for every section string.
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
            result?.mobile
        )
    }
}
