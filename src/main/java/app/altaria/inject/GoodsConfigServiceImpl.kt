/*
 * Implements GoodsApi by passing each call to the injected SettingRepository and returning that
 * repository's Observable after applySchedulers. The methods add no logic of their own. Arguments
 * go straight into the matching repository method, and results come back unchanged through the
 * Observable. The only state is the repository reference. Dagger sets it by member injection after
 * the @Inject constructor runs, so it must be set before any method is called.
 */
package app.altaria.inject

import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.ext.applySchedulers
import com.kotlin.altaria.data.protocol.BarcodeCreateStatus
import com.kotlin.altaria.data.protocol.BarcodeIndexInfo
import com.kotlin.altaria.data.protocol.BarcodeItem
import com.kotlin.altaria.data.protocol.BarcodeItemSaveReq
import com.kotlin.altaria.data.protocol.goods.FieldListReq
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.data.protocol.goods.GoodsConfigReq
import com.kotlin.altaria.data.respository.SettingRepository
import com.kotlin.altaria.service.GoodsApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class GoodsConfigServiceImpl @Inject constructor() : GoodsApi {
    /**
     * Filled by Dagger field injection. If the object is built with its constructor by hand
     * instead of coming from the graph, this field stays unset and any call throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: SettingRepository
    /**
     * Both arguments are nullable and are handed on as they are, so the repository alone decides
     * what a null means.
     */
    override fun commonGetPriceTypedList(
        showCreateItem: Int?,
        goodsId: Long?
    ): Observable<PriceTypeListInfo> {

        return repository.getPriceTypeList(showCreateItem, goodsId).applySchedulers()
    }

    override fun updateGoodsConfig(goodsConfigReq: GoodsConfigReq): Observable<GoodsConfig> {
        return repository.saveGoodsConfig(goodsConfigReq).applySchedulers()
    }

    override fun saveBarcodeItem(req: BarcodeItemSaveReq): Observable<BarcodeItem> {
        return repository.saveBarcodeItem(req).applySchedulers()
    }

    override fun saveCustomField(customField: CustomField): Observable<CustomField> {
        return repository.saveCustomField(customField).applySchedulers()
    }

    override fun matchBarcodeToGoods(): Observable<BarcodeCreateStatus> {
        return repository.getBarcodeCreateStatus().applySchedulers()
    }

    override fun getBarcodeIndex(): Observable<BarcodeIndexInfo> {
        return repository.getBarcodeIndex().applySchedulers()
    }

    override fun savePriceType(priceTypeBean: PriceTypeBean): Observable<PriceTypeBean> {
        return repository.savePriceType(priceTypeBean).applySchedulers()
    }

    override fun getCustomField(fieldId: Long): Observable<CustomField> {
        return repository.getCustomField(fieldId).applySchedulers()
    }

    override fun getBarcode(): Observable<BarcodeItem> {
        return repository.getBarcodeItem().applySchedulers()
    }

    override fun getGoodsConfig(): Observable<GoodsConfig> {
        return repository.getGoodsConfig().applySchedulers()
    }

    override fun getCustomFieldList(params: FieldListReq): Observable<CustomFieidListInfo> {
        return repository.getCustomFieldList(params).applySchedulers()
    }

    /**
     * Returns the same BarcodeCreateStatus type as matchBarcodeToGoods, but reads it from
     * getBarcodeCreateProgress instead of getBarcodeCreateStatus.
     */
    override fun getMatchBarcodeTaskStatus(): Observable<BarcodeCreateStatus> {
        return repository.getBarcodeCreateProgress().applySchedulers()
    }
}
