/*
 * Describes goods-service calls that each report through an RxJava 3 Observable, together with the
 * relative paths those calls use. Goods configuration, custom fields, price types and barcode
 * matching sit under baseUrl. The barcode configuration pair uses the config-service prefix
 * instead.
 */
package com.kotlin.altaria.service

import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.altaria.data.protocol.BarcodeCreateStatus
import com.kotlin.altaria.data.protocol.BarcodeIndexInfo
import com.kotlin.altaria.data.protocol.BarcodeItem
import com.kotlin.altaria.data.protocol.BarcodeItemSaveReq
import com.kotlin.altaria.data.protocol.goods.FieldListReq
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.data.protocol.goods.GoodsConfigReq

import io.reactivex.rxjava3.core.Observable

/**
 * Declares calls only. Whatever implements it decides threading, how the paths are used and error
 * handling.
 */
interface GoodsApi {

    companion object {
        /**
         * Interpolation in const vals is resolved at compile time, so editing this prefix changes
         * every path below that embeds it once dependents are recompiled.
         */
        const val baseUrl = "web/goods-srv/"
        const val configGetPath = "${baseUrl}v1/Config/Get"
        const val configUpdatePath = "${baseUrl}v1/Config/Update"
        const val saveCustomFieldPath = "${baseUrl}v1/Config/SaveCustomField"
        const val customFieldListPath = "${baseUrl}v1/Config/GetCustomFieldList"
        const val customFieldPath = "${baseUrl}v1/Config/GetCustomField"
        const val savePriceTypePath = "${baseUrl}v1/Config/SavePriceType"
        const val priceTypeListPath = "${baseUrl}v1/Config/GetPriceTypeList"
        /**
         * These two paths are written out in full with the config-service prefix, so they do not
         * move when baseUrl changes.
         */
        const val barcodePath = "web/config-srv/v0/company/barcode"
        const val saveBarcodePath = "web/config-srv/v0/company/saveBarcode"
        /**
         * This status query and the match call both yield BarcodeCreateStatus, so callers read the
         * match state through one shape.
         */
        const val matchBarcodeTaskStatusPath = "${baseUrl}v1/GoodsBarcode/MatchBarcodeToGoodsTaskStatus"
        const val matchBarcodeToGoodsPath = "${baseUrl}v1/GoodsBarcode/MatchBarcodeToGoods"
        const val barcodeIndexPath = "${baseUrl}v1/GoodsBarcode/GetBarcodeIndex"

    }


    /**
     * 获取商品配置
     */
    fun getGoodsConfig(): Observable<GoodsConfig>

    /**
     * 更新商品配置
     */
    fun updateGoodsConfig(goodsConfigReq: GoodsConfigReq): Observable<GoodsConfig>

    /**
     * 获取自定义字段列表
     */
    fun getCustomFieldList(params: FieldListReq): Observable<CustomFieidListInfo>

    /**
     * 保存自定义字段信息
     */
    fun saveCustomField(customField: CustomField): Observable<CustomField>

    /**
     * 获取自定义字段信息
     */
    fun getCustomField(fieldId: Long): Observable<CustomField>


    /**
     * 保存价格类型
     */
    fun savePriceType(priceTypeBean: PriceTypeBean): Observable<PriceTypeBean>

    /**
     * 获取价格类型列表
     */
    fun commonGetPriceTypedList(showCreateItem: Int? = null,
                         goodsId: Long? = null): Observable<PriceTypeListInfo>


    /**
     * 获取条码配置
     */
    fun getBarcode(): Observable<BarcodeItem>

    /**
     * 保存条码配置
     */
    fun saveBarcodeItem(req: BarcodeItemSaveReq): Observable<BarcodeItem>


    /**
     * 匹配条码到商品
     */
    fun matchBarcodeToGoods(): Observable<BarcodeCreateStatus>


    /**
     * 匹配条码和商品的状态
     */
    fun getMatchBarcodeTaskStatus(): Observable<BarcodeCreateStatus>

    /**
     * 获取条码索引
     */
    fun getBarcodeIndex(): Observable<BarcodeIndexInfo>
}
