/*
 * Wraps calls to the StockApi Retrofit service for carts, inventory, warehouses, messages,
 * uploads, orders, tag printing, product lookups and decimal settings. Each method asks
 * RetrofitFactory.instance for a StockApi proxy at call time and hands back that call's Observable
 * unchanged, so the repository has no fields, keeps no state and needs no call order. Every result
 * keeps its BaseResp envelope, so the caller must check success and unwrap the payload itself. The
 * cart add and delete, OSS space and order list methods take the endpoint path from their caller.
 * Other methods get it from StockApi or from ApiService.GOODS_LIST_IN_CART.
 */
package com.kotlin.base.data.respository

import com.kotlin.base.data.HardwareBuyInfo
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.BaseResp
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
import com.kotlin.base.service.ApiService
import talrinor.api.StockApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/**
 * Description: Project 公用仓库
 */
class CommonRepository @Inject constructor() {

    /**
     * 查询购物车中的商品
     * @param goodsListInCartReq 查询商品列表请求对象
     * @return Observable<GoodsListInCartRes> 返回商品列表对象
     */
    fun commonGetGoodsListInCart(goodsListInCartReq: GoodsListInCartReq): Observable<BaseResp<GoodsListInCartRes>> = RetrofitFactory.instance.create(StockApi::class.java).queryCartGoodsList(ApiService.GOODS_LIST_IN_CART, goodsListInCartReq)


    /**
     * 请求商品当前是否有库存
     */
    fun commonGetInventoryInfoBean(param: Map<String, String>): Observable<BaseResp<InventoryInfoBean>> = RetrofitFactory.instance.create(StockApi::class.java).getInventoryInfo(param)

    /**
     * 获取库存流水
     * @param param
     */
    fun commonGetInventoryInfoList(param: Map<String, String>): Observable<BaseResp<List<InventoryLogInfo>>> = RetrofitFactory.instance.create(StockApi::class.java).getInventoryRecords(param)

    /**
     * 添加购物车商品信息
     * @param url
     * @param params
     * @return Observable<CartInfo>
     */
    fun commonPostAddGoodsCart(url:String,params: GoodsInCartBean): Observable<BaseResp<CartInfo>> = RetrofitFactory.instance.create(StockApi::class.java).updateCartGoods(url,params)

    /***
     * 获取上传阿里云图标的地址
     */
    fun commonPostAliOssSpaceInfo(url:String,commonAliOssSpaceReq: CommonAliOssSpaceReq): Observable<BaseResp<CommonAliOssSpaceResp>> =RetrofitFactory.instance.create(StockApi::class.java).checkOssSpace(url,commonAliOssSpaceReq)

    /**
     * 从购物车中删除商品
     * @param url Api路径
     * @param params 商品删除请求的json体
     */
    fun commonPostDeleteGoodsCart(url: String, params: DeleteGoodsCartReq): Observable<BaseResp<CartInfo>> = RetrofitFactory.instance.create(StockApi::class.java).deleteCartGoods(url,params)


    /**
     * 扫一扫使用
     */
    fun commonPostGoodsFindinlib(barcodereq: BarCodeReq): Observable<BaseResp<GoodsInLib>> = RetrofitFactory.instance.create(StockApi::class.java).getGoodsByBarCode(barcodereq)



    /*** * 获取库存列表 */
    fun commonPostInventoryGoodsTotalList(req: InventoryGoodsInfoReq): Observable<BaseResp<List<InventoryInfoBean>>> = RetrofitFactory.instance.create(StockApi::class.java).getGoodsTotalList(req)

    /***
     * 获取详细库存列表状态
     */
    fun commonPostInventoryInfoBeanList(inventoryInfoListReq: InventoryInfoBeanListReq): Observable<BaseResp<List<InventoryInfoBean>>> =RetrofitFactory.instance.create(StockApi::class.java).getInventoryInfoList(inventoryInfoListReq)

    /***
     * 请求库存调整
     */
    fun commonPostInventoryJustment(req: InventoryAdjustmentReq): Observable<BaseResp<InventoryInfoBean>> = RetrofitFactory.instance.create(StockApi::class.java).adjustInventory(req)

    /***
     * 保存设备
     */
    fun commonPostPushSaveDevice(deviceSaveReq: DeviceSaveReq): Observable<BaseResp<DeviceSaveResp>> = RetrofitFactory.instance.create(StockApi::class.java).saveDevice(deviceSaveReq)

    /***
     * 分享生成U
     */
    fun commonPostShareGoodsInfo(shareGoodsInfoReq: ShareGoodsInfoReq):Observable<BaseResp<ShareGoodsInfoResp>> = RetrofitFactory.instance.create(StockApi::class.java).getShareGoods(shareGoodsInfoReq)

    /***
     * 获取成本盘点备注
     */
    fun getGoodsCostInventoryRemarkHistory(): Observable<BaseResp<GoodsCostInventoryRemark>> = RetrofitFactory.instance.create(StockApi::class.java).getGoodsCostInventory()

    /***
     * 根据类型获取备注历史数据
     */
    fun getRemarkHistory(remarkHistoryType:String): Observable<BaseResp<RemarkHistoryBeanList>> = RetrofitFactory.instance.create(StockApi::class.java).getRemarkHistory(remarkHistoryType)

    /**
     * Takes no type and yields RemarkHistoryMessages, not RemarkHistoryBeanList. It is therefore no
     * drop-in substitute for getRemarkHistory, and callers must read the RemarkHistoryMessages
     * shape.
     */
    fun getRemarkHistoryResult(): Observable<BaseResp<RemarkHistoryMessages>> = RetrofitFactory.instance.create(StockApi::class.java).getRemarkHistoryResult()


    /**
    * 切换仓库
    * */
    fun switchStock(req: SwitchStockReq,type:Int = 0): Observable<BaseResp<Any>> {

        // Only a type of exactly 0 selects the normal cart. The default also makes it 0, so
        // switchStock(req) moves the cart warehouse, and the same req goes to both endpoints
        // unchanged. The check is a plain equality, not a range test: any other value is sent to
        // the purchase cart, not just 1. For example, switchStock(req, 1), switchStock(req, 2) and
        // switchStock(req, -1) all take the second branch, so an unexpected type never fails here
        // but silently acts on the purchase cart.
        if( type == 0 )
            // Both branches return the bare Observable with a BaseResp<Any> payload, so the caller
            // cannot tell from the result type which cart's warehouse was switched. It must track
            // that through the type it passed in.
            return RetrofitFactory.instance.create(StockApi::class.java).switchCartWarehouse(req)
        else
            return RetrofitFactory.instance.create(StockApi::class.java).switchPurchaseCartWarehouse(req)
    }

    /**
    * 消息-获取未读消息数量
    * */
    fun chatBefore(): Observable<BaseResp<SignInfo>> = RetrofitFactory.instance.create(StockApi::class.java).requestHelp()

    /**
     * 消息-签到
     * */
    fun chatSign(req: SignReq): Observable<BaseResp<SignInfo>> = RetrofitFactory.instance.create(StockApi::class.java).signIn(req)

    /**
    * 获取页面上部数量
    * */
    fun commonGetGoodsInCart(param: Map<String, String>): Observable<BaseResp<GoodsInCartBean>> = RetrofitFactory.instance.create(StockApi::class.java).getGoodsInCart(param)

    /**
     * 获取当前硬件存在数量的网络数据
     */
    fun commonGetHardWareBuyInfo(type: Int): Observable<BaseResp<HardwareBuyInfo>> = RetrofitFactory.instance.create(StockApi::class.java).getDeviceUsage(type)

    /***
     * 获取上传token
     */
    fun commonGetUploadToken(fileType:String): Observable<BaseResp<UploadTokenResult>> = RetrofitFactory.instance.create(StockApi::class.java).assumeUploadRole(fileType)

    /**
     * 根据地址以及对应的请求构造，来请求订单的情况
     * @param orderListReq
     * @return Observable<OrderListInfo>
     */
    fun commonPostOrderList(path: String,orderListReq: OrderListReq): Observable<BaseResp<OrderListInfo>> = RetrofitFactory.instance.create(StockApi::class.java).fetchOrderList(path,orderListReq)

    /**
     * 创建仓库
     * */
    fun creatStock(req: CreatStockReq): Observable<BaseResp<Any>> = RetrofitFactory.instance.create(StockApi::class.java).createWarehouse(req)

    /**
     * 根据id更新仓库
     * */
    fun updateStock(id: Int, req: CreatStockReq): Observable<BaseResp<Any>> = RetrofitFactory.instance.create(StockApi::class.java).updateWarehouse(id,req)

    /**
     * 根据id删除仓库
     * */
    fun deleteStock(id: Int): Observable<BaseResp<Any>> = RetrofitFactory.instance.create(StockApi::class.java).deleteWarehouse(id)

    /**
     * 获取仓库列表-根据采购权限
     * */
    fun getStockList(): Observable<BaseResp<List<StockBean>>> = RetrofitFactory.instance.create(StockApi::class.java).getOwnWarehouses()

    /**
     * 获取所有仓库列表-有可能有采购以外的仓库
     * */
    fun getStockListAll(): Observable<BaseResp<List<StockBean>>> = RetrofitFactory.instance.create(StockApi::class.java).getWarehouseList()

    /**
     * 获取区域列表
     * */
    fun getDistrictBeanInfo(): Observable<BaseResp<DistrictBeanInfo>> = RetrofitFactory.instance.create(StockApi::class.java).getDistrictList()

    /**
     *获取行业列表
     * */
    fun getIndustryInfo(): Observable<BaseResp<IndustryInfo>> = RetrofitFactory.instance.create(StockApi::class.java).getIndustryList()

    /***
     * 标签打印
     */
    fun postTagPrintBatch(req: TagPrintReq): Observable<BaseResp<TagPrintResultInfo>> = RetrofitFactory.instance.create(StockApi::class.java).printTag(req)
    
    /**
     * 通过JdItemId获取商品信息
     * */
    fun getJdGoods(jdItemId: String): Observable<BaseResp<JdGoods>> = RetrofitFactory.instance.create(StockApi::class.java).getJdGoods(jdItemId)

    /**
     * Returns the BaseResp wrapper around SettingOriginalInfo, not the bare payload that
     * CompanySettingRepository hands out through convert, so the caller must check the envelope itself.
     * The price and quantity calls share one result type, so swapping them still compiles.
     */
    fun getPriceDecimal(): Observable<BaseResp<SettingOriginalInfo>> = RetrofitFactory.instance.create(StockApi::class.java).getSystemPriceDecimal()

    /**
     * This is the quantity counterpart of getPriceDecimal. It has the same envelope and the same
     * SettingOriginalInfo type and differs only in the StockApi method it calls. Which decimal
     * setting is read depends solely on picking this method over the price one.
     */
    fun getQuantityDecimal(): Observable<BaseResp<SettingOriginalInfo>> = RetrofitFactory.instance.create(StockApi::class.java).getSystemQuantityDecimal()
}
