/*
 * Wraps the app's server calls (tag printing, lookups of districts and industries, warehouse
 * maintenance, cart, inventory, orders, uploads, remark history, device registration and sign-in)
 * behind ApiService as RxJava Observables. A caller invokes a service method, which makes one call
 * on the injected CommonRepository and then hands that result through flatMapBaseResp before
 * giving it back. The injected repository is the only state the methods share. It must be injected
 * before any method runs. Because service and repository names often differ, the per-method
 * comments below record which repository call serves each one.
 */
package app.common.service

import com.kotlin.base.data.HardwareBuyInfo
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.CreatStockReq
import com.kotlin.base.data.protocol.SignInfo
import com.kotlin.base.data.protocol.SignReq
import com.kotlin.base.data.protocol.SwitchStockReq
import com.kotlin.base.data.protocol.TagPrintReq
import com.kotlin.base.data.protocol.TagPrintResultInfo
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoReq
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoResp
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.goods.detail.JdGoods
import com.kotlin.base.data.protocol.inventory.InventoryAdjustmentReq
import com.kotlin.base.data.protocol.inventory.InventoryGoodsInfoReq
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBeanListReq
import com.kotlin.base.data.protocol.inventory.InventoryLogInfo
import com.kotlin.base.data.protocol.message.DeviceSaveReq
import com.kotlin.base.data.protocol.message.DeviceSaveResp
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.remark.GoodsCostInventoryRemark
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryMessages
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceReq
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.flatMapBaseResp
import com.kotlin.base.service.ApiService

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

/**
 * Implements ApiService by forwarding each call to CommonRepository and returning that result
 * passed through flatMapBaseResp(); no method adds logic of its own.
 */
class CommonServiceImpl @Inject constructor() : ApiService {

    /**
     * Filled by field injection after the no-argument constructor runs. Because it is lateinit,
     * calling any method before injection throws UninitializedPropertyAccessException at call time
     * rather than producing an error Observable.
     */
    @Inject
    lateinit var repository: CommonRepository


    /**
     * Served by the repository's postTagPrintBatch, so a search for printTag in the repository
     * finds nothing.
     */
    override fun printTag(req: TagPrintReq): Observable<TagPrintResultInfo> = repository.postTagPrintBatch(req).flatMapBaseResp()

    override fun getDistrictList(): Observable<DistrictBeanInfo> = repository.getDistrictBeanInfo().flatMapBaseResp()

    /**
     * The type value reaches commonGetHardWareBuyInfo unchecked, so any range rules for it are
     * enforced beyond this class.
     */
    override fun getHardwareBuyInfo(type: Int): Observable<HardwareBuyInfo> = repository.commonGetHardWareBuyInfo(type).flatMapBaseResp()

    override fun createStockItem(
        url: String,
        req: CreatStockReq
    ): Observable<Any> {
        return repository.creatStock(req).flatMapBaseResp()
    }

    /**
     * The query map is forwarded as is, including when it is empty; no keys are added or removed
     * here.
     */
    override fun getInventoryLogList(param: Map<String, String>): Observable<List<InventoryLogInfo>> = repository.commonGetInventoryInfoList(param).flatMapBaseResp()

    override fun switchStock(
        req: SwitchStockReq,
        type: Int
    ): Observable<Any> {
        // Arguments keep their order, request first and type second, matching the repository's
        // switchStock.
        return repository.switchStock(req,type).flatMapBaseResp()
    }

    override fun getGoodsListInCart(goodsListInCartReq: GoodsListInCartReq): Observable<GoodsListInCartRes> {
        return repository.commonGetGoodsListInCart(goodsListInCartReq).flatMapBaseResp()
    }

    /**
     * The caller-supplied path is passed to commonPostOrderList with the request, so the endpoint
     * used is chosen by the caller, not by this class.
     */
    override fun fetchOrderList(
        path: String,
        orderListReq: OrderListReq
    ): Observable<OrderListInfo>  = repository.commonPostOrderList(path,orderListReq).flatMapBaseResp()

    /**
     * Served by commonGetUploadToken with the fileType string forwarded unaltered.
     */
    override fun getUploadToken(
        fileType: String,
    ): Observable<UploadTokenResult> = repository.commonGetUploadToken(fileType).flatMapBaseResp()

    override fun getRemarkHistory(remarkHistoryType: String): Observable<RemarkHistoryBeanList> {
        return repository.getRemarkHistory(remarkHistoryType).flatMapBaseResp()
    }

    /**
     * Served by the repository's commonPostInventoryJustment.
     */
    override fun adjustInventory(
        req: InventoryAdjustmentReq
    ): Observable<InventoryInfoBean> = repository.commonPostInventoryJustment(req).flatMapBaseResp()

    override fun getGoodsInCart(param: Map<String, String>): Observable<GoodsInCartBean> = repository.commonGetGoodsInCart(param).flatMapBaseResp()

    /**
     * Uses getStockListAll, whereas getOwnStocks uses getStockList. Both yield List<StockBean>, so
     * swapping the two compiles but changes which repository call is made.
     */
    override fun getStocks(): Observable<List<StockBean>> {
        return repository.getStockListAll().flatMapBaseResp()
    }

    /**
     * The item id string goes straight to the repository's getJdGoods.
     */
    override fun getJdGoods(jdItemId: String): Observable<JdGoods> {
        return repository.getJdGoods(jdItemId).flatMapBaseResp()
    }

    /**
     * Served by getGoodsCostInventoryRemarkHistory.
     */
    override fun getGoodsCostInventoryRemark(): Observable<GoodsCostInventoryRemark> {
        return repository.getGoodsCostInventoryRemarkHistory().flatMapBaseResp()
    }

    override fun getOwnStocks(): Observable<List<StockBean>> {
        return repository.getStockList().flatMapBaseResp()
    }

    override fun shareGoodsInfo(
        shareGoodsInfoReq: ShareGoodsInfoReq
    ): Observable<ShareGoodsInfoResp> = repository.commonPostShareGoodsInfo(shareGoodsInfoReq).flatMapBaseResp()

    /**
     * Backed by the repository's getQuantityDecimal. getOriginalSettingInfo returns the same
     * SettingOriginalInfo type but is backed by getPriceDecimal, so the two are not
     * interchangeable.
     */
    override fun getSettingInfo(): Observable<SettingOriginalInfo> = repository.getQuantityDecimal().flatMapBaseResp()

    /**
     * The url and the DeleteGoodsCartReq both reach commonPostDeleteGoodsCart. The result type is
     * CartInfo, the same one saveCartGoods returns.
     */
    override fun deleteCartGoods(
        url: String,
        params: DeleteGoodsCartReq
    ): Observable<CartInfo> = repository.commonPostDeleteGoodsCart(url, params).flatMapBaseResp()

    /**
     * Served by commonPostPushSaveDevice.
     */
    override fun saveDevice(deviceSaveReq: DeviceSaveReq): Observable<DeviceSaveResp> {
        return repository.commonPostPushSaveDevice(deviceSaveReq).flatMapBaseResp()
    }

    /**
     * Served by commonPostInventoryInfoBeanList.
     */
    override fun getInventoryInfoList(inventoryInfoListReq: InventoryInfoBeanListReq): Observable<List<InventoryInfoBean>> {
        return repository.commonPostInventoryInfoBeanList(inventoryInfoListReq).flatMapBaseResp()
    }

    /**
     * The barcode request is answered by commonPostGoodsFindinlib with a GoodsInLib.
     */
    override fun getGoodsByBarCode(barcodereq: BarCodeReq): Observable<GoodsInLib> {
        return repository.commonPostGoodsFindinlib(barcodereq).flatMapBaseResp()
    }

    override fun saveCartGoods(
        url: String,
        params: GoodsInCartBean
    ): Observable<CartInfo> {
        // The caller's url and cart bean are both forwarded to commonPostAddGoodsCart.
        return repository.commonPostAddGoodsCart(url, params).flatMapBaseResp()
    }

    override fun updateWarehouse(id: Int, req: CreatStockReq): Observable<Any> {
        // The warehouse id and the same CreatStockReq type used for creation both reach
        // updateStock.
        return repository.updateStock(id, req).flatMapBaseResp()
    }

    /**
     * Query map forwarded unchanged to commonGetInventoryInfoBean.
     */
    override fun getInventoryInfo(param: Map<String, String>): Observable<InventoryInfoBean> = repository.commonGetInventoryInfoBean(param).flatMapBaseResp()

    override fun getOssSpace(
        url: String,
        commonAliOssSpaceReq: CommonAliOssSpaceReq
    ): Observable<CommonAliOssSpaceResp> {
        // Both the url and the request reach commonPostAliOssSpaceInfo.
        return repository.commonPostAliOssSpaceInfo(url, commonAliOssSpaceReq).flatMapBaseResp()
    }

    override fun signIn(req: SignReq): Observable<SignInfo> {
        // Sign-in is served by the repository's chatSign. getSignInfo returns the same SignInfo
        // type from chatBefore.
        return repository.chatSign(req).flatMapBaseResp()
    }

    /**
     * Backed by getPriceDecimal, unlike getSettingInfo.
     */
    override fun getOriginalSettingInfo(): Observable<SettingOriginalInfo> = repository.getPriceDecimal().flatMapBaseResp()

    /**
     * Served by commonPostInventoryGoodsTotalList.
     */
    override fun getInventoryGoodsList(req: InventoryGoodsInfoReq):  Observable<List<InventoryInfoBean>> = repository.commonPostInventoryGoodsTotalList(req).flatMapBaseResp()

    override fun getIndustryList(): Observable<IndustryInfo> {
        // Served by getIndustryInfo.
        return repository.getIndustryInfo().flatMapBaseResp()
    }

    override fun deleteWarehouse(id: Int): Observable<Any> {
        // Only the id is sent, to deleteStock.
        return repository.deleteStock(id).flatMapBaseResp()
    }

    /**
     * Takes no type, unlike getRemarkHistory, and is served by the repository's getRemarkHistoryResult with its own
     * result type.
     */
    override fun getRemarkHistoryResult(): Observable<RemarkHistoryMessages> {
        return repository.getRemarkHistoryResult().flatMapBaseResp()
    }

    override fun getSignInfo(): Observable<SignInfo> {
        // Backed by the repository's chatBefore, not by chatSign.
        return repository.chatBefore().flatMapBaseResp()
    }
}
