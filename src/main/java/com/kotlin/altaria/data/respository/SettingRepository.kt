package com.kotlin.altaria.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.setting.CustomField
import com.kotlin.altaria.data.protocol.BarcodeCreateStatus
import com.kotlin.altaria.data.protocol.BarcodeIndexInfo
import com.kotlin.altaria.data.protocol.BarcodeItem
import com.kotlin.altaria.data.protocol.BarcodeItemSaveReq
import com.kotlin.altaria.data.protocol.goods.FieldListReq
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.data.protocol.goods.GoodsConfigReq

import app.api.GoodsConfigApi

import io.reactivex.rxjava3.core.g0_2

import javax.inject.Inject

/**
 * Each method builds a new GoodsConfigApi from RetrofitFactory on every call. It returns the api
 * stream as is: responses stay wrapped in BaseResp and applySchedulers is not applied.
 * CommonRepository2 and PrintExportRepository differ: each holds one api instance and applies
 * applySchedulers.
 */
class SettingRepository @Inject constructor(){

    fun getGoodsConfig() : g0_2<BaseResp<GoodsConfig>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getGoodsConfig()
    }

    fun saveGoodsConfig(goodsConfigReq: GoodsConfigReq) : g0_2<BaseResp<GoodsConfig>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .saveGoodsConfig(goodsConfigReq)
    }

    fun getCustomFieldList(params: FieldListReq) : g0_2<BaseResp<CustomFieidListInfo>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getCustomFieldList(params)
    }

    fun getCustomField(fieldId: Long) : g0_2<BaseResp<CustomField>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getCustomField(fieldId)
    }

    fun saveCustomField(customField: CustomField) : g0_2<BaseResp<CustomField>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .saveCustomField(customField)
    }

    /**
     * Both arguments are nullable and are handed to the api unchanged.
     * CommonRepository2.getPriceTypes calls the same endpoint with both defaulting to null.
     */
    fun getPriceTypeList(showCreateItem: Int?, goodsId: Long?) : g0_2<BaseResp<PriceTypeListInfo>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getPriceTypeList(showCreateItem,goodsId)
    }

    fun savePriceType(priceTypeBean: PriceTypeBean) : g0_2<BaseResp<PriceTypeBean>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .savePriceType(priceTypeBean)
    }
    /**
     * getBarcodeCreateStatus and getBarcodeCreateProgress both yield BarcodeCreateStatus, but each
     * goes through its own api method.
     */
    fun getBarcodeCreateStatus(): g0_2<BaseResp<BarcodeCreateStatus>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getBarcodeCreateStatus()
    }
    fun getBarcodeItem(): g0_2<BaseResp<BarcodeItem>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getBarcodeItem()
    }
    fun getBarcodeCreateProgress(): g0_2<BaseResp<BarcodeCreateStatus>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getBarcodeCreateProgress()
    }

    fun getBarcodeIndex(): g0_2<BaseResp<BarcodeIndexInfo>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .getBarcodeIndex()
    }

    /**
     * Saving answers with a BarcodeItem, the same type that getBarcodeItem reads.
     */
    fun saveBarcodeItem(req:BarcodeItemSaveReq): g0_2<BaseResp<BarcodeItem>> {
        return RetrofitFactory.getInstance()
                .create(GoodsConfigApi::class.java)
                .saveBarcodeItem(req)
    }
}
