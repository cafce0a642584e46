/*
 * Provides injectable calls for goods configuration: the overall goods config, custom fields,
 * price types and barcode items. Each save method posts the edited object, and its reply is typed
 * as the object that was sent, except saveGoodsConfig and saveBarcodeItem, whose request types
 * differ from the type they get back.
 */
package com.kotlin.altaria.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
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

import app.api.GoodsConfigApi

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

/**
 * Each method builds a new GoodsConfigApi from RetrofitFactory on every call. It returns the api
 * stream as is: responses stay wrapped in BaseResp and applySchedulers is not applied.
 * CommonSettingRepository and PrintExportRepository differ: each holds one api instance and applies
 * applySchedulers.
 */
class SettingRepository @Inject constructor(){

    fun getGoodsConfig() : Observable<BaseResp<GoodsConfig>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getGoodsConfig()
    }

    /**
     * The request is a GoodsConfigReq, but the reply is the full GoodsConfig, the same type
     * getGoodsConfig returns.
     */
    fun saveGoodsConfig(goodsConfigReq: GoodsConfigReq) : Observable<BaseResp<GoodsConfig>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .updateGoodsConfig(goodsConfigReq)
    }

    /**
     * Filters come in a FieldListReq and the list arrives as CustomFieidListInfo; getCustomField
     * fetches one entry by its Long fieldId.
     */
    fun getCustomFieldList(params: FieldListReq) : Observable<BaseResp<CustomFieidListInfo>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getCustomFieldList(params)
    }

    fun getCustomField(fieldId: Long) : Observable<BaseResp<CustomField>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getCustomField(fieldId)
    }

    /**
     * Sends the CustomField whole; savePriceType below does the same with a PriceTypeBean, and
     * each reply is typed as the object sent.
     */
    fun saveCustomField(customField: CustomField) : Observable<BaseResp<CustomField>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .saveCustomField(customField)
    }

    /**
     * Both arguments are nullable and are handed to the api unchanged.
     * CommonSettingRepository.getPriceTypes calls the same endpoint with both defaulting to null.
     */
    fun getPriceTypeList(showCreateItem: Int?, goodsId: Long?) : Observable<BaseResp<PriceTypeListInfo>> {
        // The BaseResp wrapper stays here: for example, a caller must unwrap
        // BaseResp<PriceTypeListInfo> itself, whereas getPriceTypes hands back the
        // PriceTypeListInfo already unwrapped.
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .commonGetPriceTypedList(showCreateItem,goodsId)
    }

    fun savePriceType(priceTypeBean: PriceTypeBean) : Observable<BaseResp<PriceTypeBean>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .savePriceType(priceTypeBean)
    }
    /**
     * Calls matchBarcodeToGoods; getBarcodeCreateProgress calls getBarcodeMatchStatus, and both
     * replies share the BarcodeCreateStatus type.
     */
    fun getBarcodeCreateStatus(): Observable<BaseResp<BarcodeCreateStatus>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .matchBarcodeToGoods()
    }
    /**
     * Reads one BarcodeItem through getBarcode, the same type saveBarcodeItem returns after saving
     * a BarcodeItemSaveReq.
     */
    fun getBarcodeItem(): Observable<BaseResp<BarcodeItem>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getBarcode()
    }
    fun getBarcodeCreateProgress(): Observable<BaseResp<BarcodeCreateStatus>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getBarcodeMatchStatus()
    }

    /**
     * Reads BarcodeIndexInfo through getBarcodeIndex, with no arguments.
     */
    fun getBarcodeIndex(): Observable<BaseResp<BarcodeIndexInfo>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getBarcodeIndex()
    }

    fun saveBarcodeItem(req:BarcodeItemSaveReq): Observable<BaseResp<BarcodeItem>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .saveBarcode(req)
    }
}
