/*
 * View contract for settings screens. Each callback receives a request path plus one typed result,
 * covering goods config, custom fields, price types and barcodes. The path lets an implementation
 * tell which request produced a result when several requests share a callback.
 */
package app.settings

import app.ui2.BaseView
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.altaria.data.protocol.BarcodeCreateStatus
import com.kotlin.altaria.data.protocol.BarcodeIndexInfo
import com.kotlin.altaria.data.protocol.BarcodeItem
import com.kotlin.altaria.data.protocol.goods.GoodsConfig

interface SettingDataView: BaseView {
    fun commonGetGoodsConfig(path: String, goodsConfig: GoodsConfig)
    fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo)
    fun onCustomFieldResult(path: String, customFieid: CustomField)
    fun onPriceTypeResult(path: String, priceTypeBean: PriceTypeBean)
    fun onPriceTypeListResult(path: String, pricetypeList: PriceTypeListInfo)
    /**
     * Barcode results arrive through three separate callbacks: creation status, a single item, and
     * index info.
     */
    fun onBarcodeCreateStatusResult(path: String, result: BarcodeCreateStatus)
    fun onBarcodeResult(path: String, result: BarcodeItem)
    fun onBarcodeIndex(path: String, info: BarcodeIndexInfo)
}
